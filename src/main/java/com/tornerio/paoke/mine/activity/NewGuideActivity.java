/*
 * Shows the beginner tutorial as a web page: onCreate titles the screen and loads a fixed guide
 * address into the injected WebView.
 */
package com.tornerio.paoke.mine.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_guide)
public class NewGuideActivity extends BaseActivity {
    @ViewInject(R.id.new_help)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("新手教程");
        // JavaScript and DOM storage are turned on before loadUrl so the guide page loads with
        // both.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // This address is the only content this WebView loads, and it is opened again each time
        // the activity is created.
        webView.loadUrl("http://www.guide-site.example/m/view.php?aid=232");
    }


}
