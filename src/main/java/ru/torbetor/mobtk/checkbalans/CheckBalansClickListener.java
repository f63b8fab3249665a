/*
 * Handles a click in one of two ways, chosen by the mode fixed at construction, so a given
 * instance always takes the same branch. Mode 0 starts PaymentTKlastActivity from the activity.
 * Any other mode shows the activity's progress bar and launches UpgradeCoroutine on the IO
 * dispatcher with a Retrofit APIService.
 */
package ru.torbetor.mobtk.checkbalans;

import android.content.Context;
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
import ru.torbetor.mobtk.paymenttk.PaymentTKlastActivity;

public final class CheckBalansClickListener implements View.OnClickListener {
    // 0 opens the last-payment screen, any other value downloads the upgrade
    public final int mode;
    public final CheckBalansActivity activity;

    public CheckBalansClickListener(CheckBalansActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                openLastPayment(activity);
                break;
            default:
                upgrade(activity);
                break;
        }
    }

    private final void openLastPayment(Context context) {
        context.startActivity(new Intent(context, PaymentTKlastActivity.class));
    }

    /**
     * A new Retrofit instance and APIService are built on every click, against a fixed base URL
     * with a Gson converter. The progress bar is shown here on the clicking thread, before the
     * coroutine starts, and nothing in this method hides it again.
     */
    private final void upgrade(CheckBalansActivity activity) {
        activity.getProgressBar().show();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://cardservice.example");
        builder.addConverterFactory(GsonConverterFactory.create());
        APIService apiService = builder.build().create(APIService.class);
        // A fresh CoroutineScope is built on Dispatchers.IO and not kept, and
        // CoroutineStart.DEFAULT schedules the block right away. The lambda hands its continuation
        // to UpgradeCoroutine.run, so the network work runs off the UI thread.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new UpgradeCoroutine<>(activity, apiService).run(continuation));
    }
}
