package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.torbetor.mobtk.R;

/** View binding of payment_tklast.xml, written by hand (no build plugin generates it): the last-payment screen. */
public final class PaymentTklastBinding {
    public final View root;
    public final TextView infoTitle;
    public final ImageView headImg;
    public final LinearLayout allInfoCard;
    public final TextView infoBalans;
    public final TextView infoCard;
    public final TextView infoLastdate;
    public final TextView infoTariff;
    public final TextView infoMess;
    public final Button buttonUpgrade;
    public final Button actionButton;

    /**
     * Each id must exist in payment_tklast.xml. A missing one leaves its field null, and a view of
     * another type throws ClassCastException here.
     */
    private PaymentTklastBinding(View root) {
        this.root = root;
        infoTitle = root.findViewById(R.id.info_title);
        headImg = root.findViewById(R.id.head_img);
        allInfoCard = root.findViewById(R.id.all_info_card);
        infoBalans = root.findViewById(R.id.info_balans);
        infoCard = root.findViewById(R.id.info_card);
        infoLastdate = root.findViewById(R.id.info_lastdate);
        infoTariff = root.findViewById(R.id.info_tariff);
        infoMess = root.findViewById(R.id.info_mess);
        buttonUpgrade = root.findViewById(R.id.button_upgrade);
        actionButton = root.findViewById(R.id.action_button);
    }

    public static PaymentTklastBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until it is set as content.
        return new PaymentTklastBinding(inflater.inflate(R.layout.payment_tklast, null, false));
    }
}
