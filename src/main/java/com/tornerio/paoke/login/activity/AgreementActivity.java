/*
 * Shows an agreement page in a WebView, taking the title and the URL from the launching Intent.
 */
package com.tornerio.paoke.login.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornerio.paoke.R;
import com.tornerio.paoke.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册协议 银行卡支付协议 以及使用条款
 */
@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "aty" extra picks the title: "0" gives the registration agreement, "2" gives terms
		// and privacy, and any other value gives the bank card payment agreement.
		if(getIntent().getStringExtra("aty").equals("0")){
			setTitleText("注册用户协议 ");
		} else if(getIntent().getStringExtra("aty").equals("2")){
			setTitleText("使用条款和隐私政策");
		} else{
			setTitleText("银行卡支付协议 ");
		}
		init();
	}

	private void init() {
		webView.loadUrl(getIntent().getStringExtra("url"));
		// Returning true after loading the URL in the same view keeps link clicks inside this
		// WebView instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}
}
