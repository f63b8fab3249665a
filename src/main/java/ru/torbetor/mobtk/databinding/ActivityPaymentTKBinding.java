package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.torbetor.mobtk.R;

/** View binding of activity_payment_tk.xml, written by hand (no build plugin generates it): the payment screen. */
public final class ActivityPaymentTKBinding {
    public final View root;
    public final TextView paymentTitle;
    public final ImageView headImg;
    public final TextView textNotFoundCard;
    public final LinearLayout allInfoCard;
    public final TextView infoBalans;
    public final TextView infoCard;
    public final TextView infoLastdate;
    public final TextView infoTariff;
    public final LinearLayout layoutTop;
    public final TextView inputField;
    public final LinearLayout layoutSummary;
    public final LinearLayout layoutLimits;
    public final TextView idttHide;
    public final TextView seriesHide;
    public final TextView summAmountHide;
    public final LinearLayout layoutAmount;
    public final TextView textSummInput;
    public final EditText summInput;
    public final LinearLayout layoutHint;
    public final TextView allSeriesText;
    public final TextView allAmountText;
    public final Button buttonPayment;
    /**
     * Starts step 2 of the payment (ProgressZone.runStep2).
     */
    public final Button buttonToPayment;
    public final Button buttonUpgrade;
    public final Button buttonBack;
    public final Button fab;

    /**
     * Each assignment checks findViewById's generic cast. A view in activity_payment_tk.xml of
     * another type, such as fab being no Button, throws ClassCastException when it is bound. A
     * missing id only leaves its field null, and that fails on first use.
     */
    private ActivityPaymentTKBinding(View root) {
        this.root = root;
        paymentTitle = root.findViewById(R.id.payment_title);
        headImg = root.findViewById(R.id.head_img);
        textNotFoundCard = root.findViewById(R.id.text_not_found_card);
        allInfoCard = root.findViewById(R.id.all_info_card);
        infoBalans = root.findViewById(R.id.info_balans);
        infoCard = root.findViewById(R.id.info_card);
        infoLastdate = root.findViewById(R.id.info_lastdate);
        infoTariff = root.findViewById(R.id.info_tariff);
        layoutTop = root.findViewById(R.id.layout_top);
        inputField = root.findViewById(R.id.input_field);
        layoutSummary = root.findViewById(R.id.layout_summary);
        layoutLimits = root.findViewById(R.id.layout_limits);
        idttHide = root.findViewById(R.id.idtt_hide);
        seriesHide = root.findViewById(R.id.series_hide);
        summAmountHide = root.findViewById(R.id.summ_amount_hide);
        layoutAmount = root.findViewById(R.id.layout_amount);
        textSummInput = root.findViewById(R.id.text_summ_input);
        summInput = root.findViewById(R.id.summ_input);
        layoutHint = root.findViewById(R.id.layout_hint);
        allSeriesText = root.findViewById(R.id.all_series_text);
        allAmountText = root.findViewById(R.id.all_amount_text);
        buttonPayment = root.findViewById(R.id.button_payment);
        buttonToPayment = root.findViewById(R.id.button_to_payment);
        buttonUpgrade = root.findViewById(R.id.button_upgrade);
        buttonBack = root.findViewById(R.id.button_back);
        fab = root.findViewById(R.id.fab);
    }

    public static ActivityPaymentTKBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until the activity sets it as content.
        return new ActivityPaymentTKBinding(inflater.inflate(R.layout.activity_payment_tk, null, false));
    }
}
