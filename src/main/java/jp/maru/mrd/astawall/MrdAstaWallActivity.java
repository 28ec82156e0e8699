/*
 * Shows a full-screen wall of icon ads and closes on the close button or the back key. onCreate
 * picks a landscape or portrait layout by name, paints the title bar with a gradient, then builds
 * a MrdAstaWallIconAd from the intent's "id" extra and registers up to twenty icon views with it.
 * The ad object reports its first loaded content back through stopLoading, which hides the loading
 * views. onPause, onResume and onDestroy stop, restart and release that same ad object.
 */
package jp.maru.mrd.astawall;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Resources are looked up by name at runtime rather than through generated R fields.
 */
public class MrdAstaWallActivity extends Activity {
	
	// タイトルカラー設定
	private static final int TITLE_DEFAULT_COLOR_START = 0xFF2FC7DB;
	private static final int TITLE_DEFAULT_COLOR_END = 0xFF0F9BD9;
	
	// レイアウトファイル名
	private static final String LAYOUT_FILE_NAME_L = "mrd_asta_wall_l";
	private static final String LAYOUT_FILE_NAME_P = "mrd_asta_wall";
	
	// アイコンエリアの最大数
	private static final int MAX_ICON = 20;
	
	// アイコン広告
	private MrdAstaWallIconAd iconAd = null;
	
	// 閉じる
	private void closeActivity() {
		finish();
	}
	
	// AstaWallアイコン広告セットアップ
	private void setupIconAd(View parentView) {
		// With no "id" extra, no ad object is created, so the lifecycle methods below skip all ad
		// calls.
		String mediaCode = getIntent().getStringExtra("id");
		if (mediaCode == null) {
			return;
		}
		
		// アイコン広告があれば解放
		if (iconAd != null) {
			// Releasing first stops the old loader and unregisters its handlers before the field
			// is replaced.
			iconAd.release();
		}
		
		// アイコン広告インスタンス生成
		iconAd = new MrdAstaWallIconAd(this, parentView.getContext(), mediaCode, 3600);
		// This must come before addIcon, which ignores views while the loader is null. Here we are
		// on the UI thread, so runOnUiThread inside setupIconLoader runs at once and the loader
		// exists when the loop starts.
		iconAd.setupIconLoader();
		
		// 読み込み終了時に呼ばれるコールバックをセット
		
		iconAd.setLoadedCallback(new Runnable() {
			@Override
			public void run() {
				// ローディング用エリアを非表示にする
				stopLoading();
			}
		});
		
		// アイコンの追加
		for (int index = 0; index < MAX_ICON; index++) {
			// Icon views are named mrd_asta_wall_icon1 to mrd_asta_wall_icon20, so index 0 looks
			// up "mrd_asta_wall_icon1". getIdentifier returns 0 for a missing name, and such slots
			// are skipped.
			String iconId = getResources().getIdentifier("mrd_asta_wall_icon" + (index + 1), "id", getPackageName()) + "";
			int id = Integer.parseInt(iconId);
			if (id != 0) {
				View icon = findViewById(id);
				if (icon != null) {
					iconAd.addIcon(icon);
				}
			}
		}
		
		// アイコン広告スタート
		iconAd.start();
	}
	
	// タイトルバーを設定
	private void setupTitleBar() {
		// グラデーションの設定
		GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT,
					new int[]{TITLE_DEFAULT_COLOR_START, TITLE_DEFAULT_COLOR_END}
				);
		
		// グラデーションタイトルバーの値を設定
		String titleId = getResources().getIdentifier("mrd_asta_wall_title", "id", getPackageName()) + "";
		View titleBar = findViewById(Integer.parseInt(titleId));
		titleBar.setBackgroundDrawable(gradient);
	}
	
	// ローディング終了
	final void stopLoading() {
		// The loaded callback can arrive from the loader's thread, so the views are hidden on the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				String loadingId = getResources().getIdentifier("mrd_asta_wall_loading", "id", getPackageName()) + "";
				findViewById(Integer.parseInt(loadingId)).setVisibility(View.GONE);
				String progressbarId = getResources().getIdentifier("mrd_asta_wall_progressbar", "id", getPackageName()) + "";
				findViewById(Integer.parseInt(progressbarId)).setVisibility(View.GONE);
			}
		});
	}
	
	// [イベントハンドラ]閉じるボタン
	public void onClickClose(View view) {
		closeActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 画面サイズを全画面指定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 現在の端末の向きを取得 (横画面なら横用レイアウト、それ以外は縦用レイアウトを読み込む)
		String layoutFileName;
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			layoutFileName = MrdAstaWallActivity.LAYOUT_FILE_NAME_L;
		} else {
			layoutFileName = MrdAstaWallActivity.LAYOUT_FILE_NAME_P;
		}
		
		// レイアウトファイルを設定
		String layoutId = getResources().getIdentifier(layoutFileName, "layout", getPackageName()) + "";
		// The layout must be set before setupTitleBar and setupIconAd, because both look views up
		// with findViewById.
		setContentView(Integer.parseInt(layoutId));
		
		// タイトルバーをセットアップ
		setupTitleBar();
		
		// AstaWallアイコン広告セットアップ
		ViewGroup parentView = (ViewGroup)findViewById(android.R.id.content);
		setupIconAd(parentView);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// AstaWallアイコン広告リリース
		if (iconAd != null) {
			iconAd.release();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch (keyCode) {
			// 戻るボタン
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the back key, so closing goes only through
				// closeActivity.
				closeActivity();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// アイコン広告、休止
		if (iconAd != null) {
			iconAd.stop(); 
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// アイコン広告、再開
		if (iconAd != null) {
			iconAd.start(); 
		}
	}
}
