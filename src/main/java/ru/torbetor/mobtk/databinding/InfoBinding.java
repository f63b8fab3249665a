package ru.torbetor.mobtk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.torbetor.mobtk.R;

/** View binding of info.xml, written by hand (no build plugin generates it): the information screen. */
public final class InfoBinding {
    public final View root;
    public final TextView infoVkTextview;
    public final TextView infoSiteTextview;
    public final Button buttonBack;

    /**
     * A missing id leaves its field null until first use.
     */
    private InfoBinding(View root) {
        this.root = root;
        infoVkTextview = root.findViewById(R.id.info_vk_textview);
        infoSiteTextview = root.findViewById(R.id.info_site_textview);
        buttonBack = root.findViewById(R.id.button_back);
    }

    public static InfoBinding inflate(LayoutInflater inflater) {
        // A null parent gives the root no layout params until it is set as content.
        return new InfoBinding(inflater.inflate(R.layout.info, null, false));
    }
}
