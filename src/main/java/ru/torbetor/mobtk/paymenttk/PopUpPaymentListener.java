/*
 * Handles a payment button in PopUpWindow. Kind 0, 1 or 2 picks summSeries12, summSeries15 or
 * summSeries51, and any other kind picks summSeries16. Each branch starts PaymentWeb with "amount"
 * set to the field's text plus "00" and "idtt" set to ttId plus the matching suffix. No branch
 * validates the text.
 */
package ru.torbetor.mobtk.paymenttk;

import android.content.Intent;
import android.view.View;

public final class PopUpPaymentListener implements View.OnClickListener {
    /**
     * Values outside 0 to 2 fall to the default branch with suffix 16.
     */
    public final int kind;
    public final PopUpWindow popUpWindow;
    /**
     * Prefix for the idtt extra; a null value would be concatenated as the text "null".
     */
    public final String ttId;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                // Example: text "200" with ttId "X" sends amount "20000" and idtt "X12"; an empty
                // field sends "00".
                intent.putExtra("amount", this.popUpWindow.binding.summSeries12.getText() + "00");
                intent.putExtra("idtt", this.ttId + "12");
                this.popUpWindow.startActivity(intent);
                return;
            }
            case 1: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                intent.putExtra("amount", this.popUpWindow.binding.summSeries15.getText() + "00");
                intent.putExtra("idtt", this.ttId + "15");
                this.popUpWindow.startActivity(intent);
                return;
            }
            case 2: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                intent.putExtra("amount", this.popUpWindow.binding.summSeries51.getText() + "00");
                intent.putExtra("idtt", this.ttId + "51");
                this.popUpWindow.startActivity(intent);
                return;
            }
            // Any kind other than 0 to 2 lands here and uses summSeries16 with suffix 16.
            default: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                intent.putExtra("amount", this.popUpWindow.binding.summSeries16.getText() + "00");
                intent.putExtra("idtt", this.ttId + "16");
                this.popUpWindow.startActivity(intent);
                return;
            }
        }
    }

    public PopUpPaymentListener(PopUpWindow popUpWindow, String ttId, int kind) {
        this.kind = kind;
        this.popUpWindow = popUpWindow;
        this.ttId = ttId;
    }
}
