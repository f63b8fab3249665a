/*
 * Handles clicks for PaymentTKActivity, with the action picked by kind. Kind 0 opens
 * PaymentTKlastActivity and kind 1 calls PaymentTKActivity.openPaymentWeb. Any other value builds
 * a Retrofit APIService with a Gson converter and runs UpgradeCoroutine with the activity and that
 * service on the IO dispatcher.
 */
package ru.torbetor.mobtk.paymenttk;

import android.content.Intent;
import android.view.View;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.torbetor.mobtk.APIService;
import ru.torbetor.mobtk.checkbalans.UpgradeCoroutine;

public final class PaymentTKActionListener implements View.OnClickListener {
    /**
     * Fixed at construction, so one listener instance serves one button's action.
     */
    public final int kind;
    public final PaymentTKActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.kind == 0) {
            this.activity.startActivity(new Intent(this.activity, PaymentTKlastActivity.class));
        } else if (this.kind != 1) {
            // A new Retrofit client and service are built on every click of this kind; none is
            // cached in the listener.
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://api.example");
            builder.addConverterFactory(GsonConverterFactory.create());
            APIService service = builder.build().create(APIService.class);
            // The coroutine runs on Dispatchers.IO, off the main thread, in a scope created here
            // and not kept by this class.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> new UpgradeCoroutine<>(activity, service).run(continuation));
        } else {
            PaymentTKActivity.openPaymentWeb(this.activity);
        }
    }

    public PaymentTKActionListener(PaymentTKActivity paymentTKActivity, int kind) {
        this.kind = kind;
        this.activity = paymentTKActivity;
    }
}
