package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.torbetor.mobtk.R;

/** View binding of activity_info_tk.xml, written by hand (no build plugin generates it): the balance check screen. */
public final class ActivityInfoTKBinding {
    public final View root;
    public final TextView infoTitle;
    public final ImageView headImg;
    public final LinearLayout allInfoCard;
    public final TextView infoBalans;
    public final TextView infoCard;
    public final TextView infoLastdate;
    public final TextView infoTariff;
    /**
     * Despite its name, this view carries every state and error message of the check, not only an
     * unknown card.
     */
    public final TextView textNotFoundCard;
    public final Button buttonToPayment;
    public final Button buttonUpgrade;
    public final Button buttonBack;

    /**
     * Each assignment checks findViewById's generic cast, so a layout view of another type throws
     * ClassCastException here. A missing id leaves its field null.
     */
    private ActivityInfoTKBinding(View root) {
        this.root = root;
        infoTitle = root.findViewById(R.id.info_title);
        headImg = root.findViewById(R.id.head_img);
        allInfoCard = root.findViewById(R.id.all_info_card);
        infoBalans = root.findViewById(R.id.info_balans);
        infoCard = root.findViewById(R.id.info_card);
        infoLastdate = root.findViewById(R.id.info_lastdate);
        infoTariff = root.findViewById(R.id.info_tariff);
        textNotFoundCard = root.findViewById(R.id.text_not_found_card);
        buttonToPayment = root.findViewById(R.id.button_to_payment);
        buttonUpgrade = root.findViewById(R.id.button_upgrade);
        buttonBack = root.findViewById(R.id.button_back);
    }

    public static ActivityInfoTKBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until the activity sets it as content.
        return new ActivityInfoTKBinding(inflater.inflate(R.layout.activity_info_tk, null, false));
    }
}
