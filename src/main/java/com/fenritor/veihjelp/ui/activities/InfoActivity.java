/*
 * Shows a bundled HTML page, term_no.html from the app assets, in a title-less screen with a
 * WebView. The home button closes the screen.
 */
package com.fenritor.veihjelp.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenritor.veihjelp.R;

@SuppressLint("NewApi")
public class InfoActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView (R.layout.activity_info);
		
		findViewById(R.id.btn_home).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The WebView is assigned here, before loadData runs at the end of onCreate, since
		// loadData uses it directly.
		wv_question_detail = (WebView)findViewById(R.id.wv_question_detail);
		
		wv_question_detail.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

			}
		});
		wv_question_detail.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		// A fully transparent background lets the layout show behind the page.
		wv_question_detail.setBackgroundColor(0x00000000);
		// setLayerType exists only from API level 11, so the version check keeps older devices
		// from calling it. @SuppressLint("NewApi") silences the lint warning for that call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wv_question_detail.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		loadData();
	}
	private WebView wv_question_detail;
	
	public void loadData(){
		try{
			wv_question_detail.loadUrl("file:///android_asset/term_no.html");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
