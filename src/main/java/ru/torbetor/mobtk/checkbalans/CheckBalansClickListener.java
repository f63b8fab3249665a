package ru.torbetor.mobtk.checkbalans;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import converter.ConverterFactory;

import kotlinx.coroutines.f0_2;
import kotlinx.coroutines.z_2;

import retrofit2.x_2;

import ru.torbetor.mobtk.APIService;
import ru.torbetor.mobtk.paymenttk.PaymentTKlastActivity;

import util.KotlinUtils;

/**
 * Click handler for the balance screen; one instance per button, chosen by mode.
 */
public final class CheckBalansClickListener implements View.OnClickListener {
    // 0 opens the payment screen, any other value reloads the balance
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
                fun(activity);
                break;
            default:
                funupgrade(activity);
                break;
        }
    }

    private final void fun(Context context) {
        int i = CheckBalansActivity.NO_INDEX;
        // Throws before starting anything if the activity reference is null.
        KotlinUtils.checkNotNull(context, "this$0");
        context.startActivity(new Intent(context, PaymentTKlastActivity.class));
    }

    private final void funupgrade(CheckBalansActivity activity) {
        int i = CheckBalansActivity.NO_INDEX;
        KotlinUtils.checkNotNull(activity, "this$0");
        // The progress bar is shown here and is not hidden in this method; the coroutine launched
        // below owns the rest of the request.
        activity.getProgressBar().show();
        x_2.a_2 builder = new x_2.a_2();
        builder.a("https://cardservice.example");
        builder.c.add(ConverterFactory.create());
        APIService apiService = (APIService) builder.b().b();
        // The built service and the activity are handed to the coroutine, so the network call runs
        // off the click handler.
        KotlinUtils.launch(z_2.c(f0_2.b), null, new CheckBalansActivity$funupgrade$1(activity, apiService, null), 3);
    }
}
