package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.torbetor.mobtk.R;

/** View binding of activity_main.xml, written by hand (no build plugin generates it): the main screen. */
public final class ActivityMainBinding {
    public final View root;
    public final TextView helloTextview;
    /**
     * Opens the balance check screen (CheckBalansActivity).
     */
    public final Button checktkButton;
    public final Button paymenttkButton;
    public final Button historytkButton;
    public final Button infoButton;

    /**
     * A missing id leaves its field null. A view of another type throws ClassCastException when it
     * is bound.
     */
    private ActivityMainBinding(View root) {
        this.root = root;
        helloTextview = root.findViewById(R.id.hello_textview);
        checktkButton = root.findViewById(R.id.checktk_button);
        paymenttkButton = root.findViewById(R.id.paymenttk_button);
        historytkButton = root.findViewById(R.id.historytk_button);
        infoButton = root.findViewById(R.id.info_button);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until it is set as content.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
