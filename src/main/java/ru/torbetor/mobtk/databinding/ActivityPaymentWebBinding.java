package ru.torbetor.mobtk.databinding;

import android.webkit.WebView;

/** View binding of activity_payment_web.xml, written by hand: its root is the bank page's WebView. */
public final class ActivityPaymentWebBinding {
    public final WebView root;
    /**
     * The same type as root, because the layout's root is the WebView itself.
     */
    public final WebView webView;

    public ActivityPaymentWebBinding(WebView root, WebView webView) {
        this.root = root;
        this.webView = webView;
    }
}
