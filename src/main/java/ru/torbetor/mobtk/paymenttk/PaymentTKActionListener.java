package ru.torbetor.mobtk.paymenttk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import converter.JsonConverterFactory;

import kotlinx.coroutines.f0_2;
import kotlinx.coroutines.z_2;

import retrofit2.Retrofit;

import ru.torbetor.mobtk.APIService;

import support.KotlinSupport;

/**
 * One click handler with three actions chosen by kind: 0 opens the last-payment screen, 1 opens
 * the payment web page, and any other value runs the upgrade request.
 */
public final class PaymentTKActionListener implements View.OnClickListener {
    public final int kind;
    public final PaymentTKActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.kind;
        if (action == 0) {
            Context context = this.activity;
            context.startActivity(new Intent(context, PaymentTKlastActivity.class));
        } else if (action != 1) {
            PaymentTKActivity activity = this.activity;
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://api.example");
            JsonConverterFactory factory = JsonConverterFactory.create();
            builder.converterFactories.add(factory);
            // A new Retrofit client is built on every click. It uses the JSON converter added just
            // above.
            APIService service = (APIService) builder.build().b();
            KotlinSupport.launch(z_2.c(f0_2.b), null, new PaymentTKActivity$fun_upgrade$1(service, activity, null), 3);
        } else {
            PaymentTKActivity.openPaymentWeb(this.activity);
        }
    }

    public PaymentTKActionListener(PaymentTKActivity paymentTKActivity, int kind) {
        this.kind = kind;
        this.activity = paymentTKActivity;
    }
}
