/*
 * Shows an about page from a bundled HTML asset inside a WebView, and the page can ask the app for
 * its version through a JavaScript bridge named "App". The title and the pro button are set in
 * onStart from TimeControl.isProVersion(), and the button opens BuyActivity.
 */
package com.calvino.timecontrol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.calvino.timecontrol.R;
import com.calvino.timecontrol.data.TimeControl;

public class AboutActivity extends BaseActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); // Needed for getVersion() method
        webView.addJavascriptInterface(this, "App");
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The asset name comes from the languageCode string resource, so a value of "de" loads
        // about-de.html.
        webView.loadUrl("file:///android_asset/about-"+getString(R.string.languageCode)+".html");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, not onCreate, so the title and the button are worked out again
        // each time the screen comes back to the front.
        setTitle(getString(TimeControl.isProVersion() ? R.string.app_name_pro : R.string.app_name));

        final Button buttonPro = (Button) findViewById(R.id.buttonPro);
        buttonPro.setVisibility(TimeControl.isProVersion() ? View.GONE : View.VISIBLE);
    }

    @JavascriptInterface // Marks method callable from HTML page
    public String getVersion() throws PackageManager.NameNotFoundException {
        // Reads the versionName of this app's own package from PackageManager.
        return getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
    }

    /**
     * Click handler of the pro button, registered with android:onClick="" in the layout.
     *
     * @param view button clicked
     */
    public void buy(View view) {
        startActivity(new Intent(this, BuyActivity.class));
    }

    @Override
    int getActivityLayoutId() {
        return R.layout.about;
    }
}
