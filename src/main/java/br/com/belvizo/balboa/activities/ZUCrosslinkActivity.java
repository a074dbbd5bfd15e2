package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.webkit.WebView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;

/**
 * The studio's other apps: the page at the config's moreAppsURLPrefix, shown inside the app.
 */
public class ZUCrosslinkActivity extends ZUActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_crosslink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = findViewById(R.id.crosslinkWebView);
        // Loads the config's moreAppsURLPrefix as it is, with nothing appended, every time the
        // screen is created.
        webView.loadUrl(ZUConfigManager.getInstance().getMoreAppsURLPrefix());
    }
}
