/*
 * Handles an amount button in PopUpWindow. Kind picks one of five input fields and a two-digit
 * suffix (10, 99, 17, 14 or 61), then starts PaymentWeb. The "amount" extra is the entered text
 * with "00" appended, and "idtt" is ttId with the suffix appended. Kinds 0 and 1 first require a
 * positive whole number and show a toast otherwise; kinds 2, 3 and default pass the text on
 * unchecked.
 */
package ru.torbetor.mobtk.paymenttk;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class PopUpAmountListener implements View.OnClickListener {
    /**
     * Values 0 to 3 have their own cases; anything else, negative numbers included, takes the
     * default branch with suffix 61.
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
                String amount = this.popUpWindow.binding.summSeries10.getText().toString();
                // Only a whole number above zero passes: "", "0", "00" or a negative number are rejected.
                if (amount.matches("[0-9]*[1-9][0-9]*")) {
                    // The accepted amount is shown in a toast before PaymentWeb starts.
                    Toast.makeText(this.popUpWindow, amount, Toast.LENGTH_LONG).show();
                    // Appending "00" scales the whole number by 100, e.g. "150" becomes "15000".
                    intent.putExtra("amount", amount + "00");
                    // Example: ttId "123" gives idtt "12310".
                    intent.putExtra("idtt", this.ttId + "10");
                    this.popUpWindow.startActivity(intent);
                } else {
                    // On rejection no activity starts and a fixed message is shown instead.
                    Toast.makeText(this.popUpWindow,
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0443\u043c\u043c\u0443 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                String amount = this.popUpWindow.binding.summSeries99.getText().toString();
                // Same positive-integer check as case 0, applied to summSeries99.
                if (amount.matches("[0-9]*[1-9][0-9]*")) {
                    Toast.makeText(this.popUpWindow, amount, Toast.LENGTH_LONG).show();
                    intent.putExtra("amount", amount + "00");
                    intent.putExtra("idtt", this.ttId + "99");
                    this.popUpWindow.startActivity(intent);
                } else {
                    Toast.makeText(this.popUpWindow,
                            "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0443\u043c\u043c\u0443 \u043f\u043e\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u044f",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                // No check here: the text is concatenated as is, so an empty field sends "00".
                intent.putExtra("amount", this.popUpWindow.binding.summSeries17.getText() + "00");
                intent.putExtra("idtt", this.ttId + "17");
                this.popUpWindow.startActivity(intent);
                return;
            }
            case 3: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                intent.putExtra("amount", this.popUpWindow.binding.summSeries14.getText() + "00");
                intent.putExtra("idtt", this.ttId + "14");
                this.popUpWindow.startActivity(intent);
                return;
            }
            // Reached for any kind other than 0 to 3; like cases 2 and 3, it does no validation.
            default: {
                Intent intent = new Intent(this.popUpWindow, PaymentWeb.class);
                intent.putExtra("amount", this.popUpWindow.binding.summSeries61.getText() + "00");
                intent.putExtra("idtt", this.ttId + "61");
                this.popUpWindow.startActivity(intent);
                return;
            }
        }
    }

    public PopUpAmountListener(PopUpWindow popUpWindow, String ttId, int kind) {
        this.kind = kind;
        this.popUpWindow = popUpWindow;
        this.ttId = ttId;
    }
}
