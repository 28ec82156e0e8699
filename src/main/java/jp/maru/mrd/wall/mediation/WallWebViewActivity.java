package jp.maru.mrd.wall.mediation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WallWebViewActivity extends Activity {
	final void closeActivity() {
		this.finish();
	}

	protected void createWebView() {
		Intent intent = getIntent();
		String html = intent.getStringExtra("html");

		// Without the extra, no view is set and the activity stays blank until it is closed.
		if (html != null) {
			if(Config.LOG_LEVEL_>0) {Log.v(Config.LOG_TAG_, html);}
			WebView webview = new WebView(this);
			setContentView(webview);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(false);

			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Loading now...");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.show();
			
			webview.setWebViewClient(new WebViewClient() {
				protected boolean _removeLoadingView = false;
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					view.loadUrl("javascript:window = new Object(); window.close = function() {location.href='mrdwall://closeview'};");
					// The first load of the passed HTML leaves the dialog up; only loads after an
					// http navigation dismiss it.
					if(_removeLoadingView) {
						dialog.dismiss();
					}
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(Config.LOG_LEVEL_>0) {Log.v(Config.LOG_TAG_, url);}
					String[] split = url.split("://");
					if (split.length > 0) {
						if (split[0].equals("mrdwall")) {
							if (split[1].equals("closeview")) {
								closeActivity();
								return false;
							}
						} else if (split[0].equals("http")) {
							_removeLoadingView = true;
						} else if (split[0].equals("market")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							// Returning true stops the WebView from also loading the market URL
							// once the intent has been sent.
							return true;
						}
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		createWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
