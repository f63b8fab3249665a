package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import ru.torbetor.mobtk.R;

/** View binding of activity_history_tk.xml, written by hand (no build plugin generates it): the history screen. */
public final class ActivityHistoryTkBinding {
    public final View root;
    public final TextView titleHistoryTk;
    public final RecyclerView jsonResultsRecyclerview;
    public final Button actionButton;

    /**
     * findViewById answers null for an id that is missing from the layout, so a renamed id fails
     * only on first use.
     */
    private ActivityHistoryTkBinding(View root) {
        this.root = root;
        titleHistoryTk = root.findViewById(R.id.title_history_tk);
        jsonResultsRecyclerview = root.findViewById(R.id.json_results_recyclerview);
        actionButton = root.findViewById(R.id.action_button);
    }

    public static ActivityHistoryTkBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until the activity sets it as content.
        return new ActivityHistoryTkBinding(inflater.inflate(R.layout.activity_history_tk, null, false));
    }
}
