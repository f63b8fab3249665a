package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.torbetor.mobtk.R;

/** View binding of popup_window.xml, written by hand (no build plugin generates it): the tariff popup. */
public final class PopupWindowBinding {
    public final View root;
    /**
     * Series 10 and 99 take a typed sum (EditText) and have no amount view. The other series show
     * their sum and amount as plain text.
     */
    public final LinearLayout series10;
    public final EditText summSeries10;
    public final Button activ10;
    public final LinearLayout series99;
    public final EditText summSeries99;
    public final Button activ99;
    public final LinearLayout series12;
    public final TextView series12Amount;
    public final TextView summSeries12;
    public final Button activ12;
    public final LinearLayout series14;
    public final TextView series14Amount;
    public final TextView summSeries14;
    public final Button activ14;
    public final LinearLayout series15;
    public final TextView series15Amount;
    public final TextView summSeries15;
    public final Button activ15;
    public final LinearLayout series16;
    public final TextView series16Amount;
    public final TextView summSeries16;
    public final Button activ16;
    public final LinearLayout series17;
    public final TextView series17Amount;
    public final TextView summSeries17;
    public final Button activ17;
    public final LinearLayout series51;
    public final TextView series51Amount;
    public final TextView summSeries51;
    public final Button activ51;
    public final LinearLayout series61;
    public final TextView series61Amount;
    public final TextView summSeries61;
    public final Button activ61;

    /**
     * A view of another type than its field, such as an EditText where a TextView sum is expected,
     * throws ClassCastException here. A missing id leaves its field null.
     */
    private PopupWindowBinding(View root) {
        this.root = root;
        series10 = root.findViewById(R.id.series10);
        summSeries10 = root.findViewById(R.id.summ_series10);
        activ10 = root.findViewById(R.id.activ10);
        series99 = root.findViewById(R.id.series99);
        summSeries99 = root.findViewById(R.id.summ_series99);
        activ99 = root.findViewById(R.id.activ99);
        series12 = root.findViewById(R.id.series12);
        series12Amount = root.findViewById(R.id.series12_amount);
        summSeries12 = root.findViewById(R.id.summ_series12);
        activ12 = root.findViewById(R.id.activ12);
        series14 = root.findViewById(R.id.series14);
        series14Amount = root.findViewById(R.id.series14_amount);
        summSeries14 = root.findViewById(R.id.summ_series14);
        activ14 = root.findViewById(R.id.activ14);
        series15 = root.findViewById(R.id.series15);
        series15Amount = root.findViewById(R.id.series15_amount);
        summSeries15 = root.findViewById(R.id.summ_series15);
        activ15 = root.findViewById(R.id.activ15);
        series16 = root.findViewById(R.id.series16);
        series16Amount = root.findViewById(R.id.series16_amount);
        summSeries16 = root.findViewById(R.id.summ_series16);
        activ16 = root.findViewById(R.id.activ16);
        series17 = root.findViewById(R.id.series17);
        series17Amount = root.findViewById(R.id.series17_amount);
        summSeries17 = root.findViewById(R.id.summ_series17);
        activ17 = root.findViewById(R.id.activ17);
        series51 = root.findViewById(R.id.series51);
        series51Amount = root.findViewById(R.id.series51_amount);
        summSeries51 = root.findViewById(R.id.summ_series51);
        activ51 = root.findViewById(R.id.activ51);
        series61 = root.findViewById(R.id.series61);
        series61Amount = root.findViewById(R.id.series61_amount);
        summSeries61 = root.findViewById(R.id.summ_series61);
        activ61 = root.findViewById(R.id.activ61);
    }

    public static PopupWindowBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until it is attached.
        return new PopupWindowBinding(inflater.inflate(R.layout.popup_window, null, false));
    }
}
