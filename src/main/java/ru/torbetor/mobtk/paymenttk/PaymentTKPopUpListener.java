/*
 * Handles clicks for PaymentTKActivity. Kind 0 starts MainActivity; any other kind opens
 * PopUpWindow with four values taken from the activity's views.
 */
package ru.torbetor.mobtk.paymenttk;

import android.content.Intent;
import android.view.View;

import ru.torbetor.mobtk.MainActivity;

public final class PaymentTKPopUpListener implements View.OnClickListener {
    public final int kind;
    public final PaymentTKActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.kind == 0) {
            this.activity.startActivity(new Intent(this.activity, MainActivity.class));
        } else {
            Intent intent = new Intent(activity, PopUpWindow.class);
            // Text is read from the binding at click time, so the popup gets whatever the views
            // show at that moment.
            CharSequence idtt = activity.binding.idttHide.getText();
            CharSequence oneSeries = activity.binding.seriesHide.getText();
            CharSequence allSeries = activity.binding.allSeriesText.getText();
            CharSequence allAmount = activity.binding.allAmountText.getText();
            // Stored through the CharSequence overload of putExtra; the receiving screen has to
            // use these exact four keys.
            intent.putExtra("idtt", idtt);
            intent.putExtra("one_series", oneSeries);
            intent.putExtra("all_series", allSeries);
            intent.putExtra("all_amount", allAmount);
            activity.startActivity(intent);
        }
    }

    public PaymentTKPopUpListener(PaymentTKActivity paymentTKActivity, int kind) {
        this.kind = kind;
        this.activity = paymentTKActivity;
    }
}
