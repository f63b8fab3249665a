package ru.torbetor.mobtk.databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** View binding of cell.xml, written by hand (no build plugin generates it): one history row, bound by HistoryAdapter. */
public final class CellBinding {
    /**
     * cell.xml's top view must be a RelativeLayout.
     */
    public final RelativeLayout root;
    public final TextView amountBailText;
    public final TextView amountText;
    public final TextView dateToText;
    public final TextView epBalanceText;
    public final TextView operationSummaText;
    public final TextView routeText;
    public final TextView stLimitText;
    public final TextView ticketNumText;
    public final TextView dateOfText;
    public final TextView oNameText;
    public final ImageView rtmImage;
    public final TextView termCodeText;
    public final TextView vCodeText;

    /**
     * The caller finds the row's views and passes them in this order. Two TextViews swapped here
     * bind without error but show each other's values.
     */
    public CellBinding(RelativeLayout root, TextView amountBailText, TextView amountText, TextView dateToText,
            TextView epBalanceText, TextView operationSummaText, TextView routeText, TextView stLimitText,
            TextView ticketNumText, TextView dateOfText, TextView oNameText, ImageView rtmImage,
            TextView termCodeText, TextView vCodeText) {
        this.root = root;
        this.amountBailText = amountBailText;
        this.amountText = amountText;
        this.dateToText = dateToText;
        this.epBalanceText = epBalanceText;
        this.operationSummaText = operationSummaText;
        this.routeText = routeText;
        this.stLimitText = stLimitText;
        this.ticketNumText = ticketNumText;
        this.dateOfText = dateOfText;
        this.oNameText = oNameText;
        this.rtmImage = rtmImage;
        this.termCodeText = termCodeText;
        this.vCodeText = vCodeText;
    }
}
