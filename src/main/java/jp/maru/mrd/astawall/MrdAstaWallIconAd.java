/*
 * Connects an IconLoader to a set of LinearLayout icon slots. Each slot added with addIcon gets
 * the next index and is registered as this handler for that index. When content arrives for an
 * index, the slot's "iconImage" and "title" views are filled on the UI thread, and the first
 * content also fires the loaded callback once. Calls must go in this order: setupIconLoader, then
 * addIcon, then start. release stops the loader, unregisters every index and clears all state.
 */
package jp.maru.mrd.astawall;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.maru.mrd.IconContent;
import jp.maru.mrd.IconHandler;
import jp.maru.mrd.IconLoader;

/**
 * アイコン広告取得クラス
 * 
 */
public class MrdAstaWallIconAd implements IconHandler<Integer>{
	
	// アイコンローダー
	IconLoader mIconLoader;
	
	// アイコンエリアのリスト
	ArrayList mIconLayouts;
	
	// アイコンエリアのカウント
	private int mIconCount;
	
	// ActivityのWeakreference
	private WeakReference mActRef;
	
	// メディアコード
	String mMediaCode;
	
	// コンテキスト
	Context mContext;
	
	// リフレッシュ間隔
	int refreshInterval;
	
	// ローディング終了時に呼ばれる関数
	private Runnable mLoadedCallback;
	
	/**
	 * コンストラクタ
	 * 
	 * @param activity	アクティビティ
	 * @param context	コンテキスト
	 * @param mediaCode	メディアコード
	 * @param refreshInterval	リフレッシュ間隔
	 */
	public MrdAstaWallIconAd(Activity activity, Context context, String mediaCode, int refreshInterval) {
		super();
		// アクティビティのWeakreference取得
		mActRef = new WeakReference(activity);
		// コンテキスト設定
		mContext = context;
		// メディアコード設定
		mMediaCode = mediaCode;
		// リフレッシュ間隔の設定
		this.refreshInterval = refreshInterval;
	}
	
	// アルファアニメーション開始
	final void startAlphaAnime(View view, float alpha, long duration) {
		// Start and end alpha are equal, so the view stays dimmed for the whole duration. With
		// fillAfter false, it returns to full opacity afterwards.
		AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
		anim.setDuration(duration);
		anim.setFillAfter(false);
		view.startAnimation(anim);
	}
	
	// アイコンの追加
	public void addIcon(View icon) {
		if (mIconLoader != null && icon != null && icon instanceof LinearLayout) {
			final LinearLayout iconView = (LinearLayout)icon;
			// The index is taken before the count is incremented. Because a view is added to the
			// list on every call that passes the check, this index equals the view's position in
			// mIconLayouts.
			final int iconIndex = this.mIconCount;
			// OnClickListenerをセット
			iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// タッチ処理
					if (mIconLoader != null) {
						mIconLoader.processTouch(iconIndex);
					}
				}
			});
			// OnTouchListenerをセット
			iconView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ImageView imgVw = (ImageView)v.findViewWithTag("iconImage");
						if (imgVw != null) {
							// アニメーション開始
							startAlphaAnime(imgVw, 0.5f, 1000);
						}
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after the dim effect.
					return false;
				}
			});
			// 登録
			if (mIconLayouts == null)
				mIconLayouts = new ArrayList();

			mIconLayouts.add(iconView);

			// アイコン広告の受信
			mIconLoader.putIconHandler(iconIndex, this);

			// アイコンエリアのカウントを加算
			this.mIconCount = this.mIconCount + 1;
		}
	}

	@Override
	public void iconLoaderClearContent(IconLoader loader, Integer index) {
	}
	
	@Override
	public void iconLoaderDidFailToLoad(IconLoader loader, Integer index) {
	}
	
	@Override
	public void iconLoaderDidReceiveContent(final IconLoader loader,
			final Integer index, final IconContent content) {
		// UIスレッド
		((Activity)mActRef.get()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIconLayouts == null)
					return;

				if (mIconLayouts.size() <= 0)
					return;

				// Content for an index with no registered slot is dropped.
				if (index >= mIconLayouts.size())
					return;

				// アイコン画像を取得
				LinearLayout iconView = (LinearLayout)mIconLayouts.get(index);
				if (iconView != null) {
					ImageView imgVw = (ImageView)iconView.findViewWithTag("iconImage");
					if (imgVw != null) {
						// アニメーションGIF((画像枚数が複数の場合はアニメーションGIFとする）
						if (content.getImageCount() > 1) {
							// アニメーション追加
							AnimationDrawable gif = new AnimationDrawable();
							int previousDelay = 0;
							for (int frame = 0; frame < content.getImageCount(); frame++) {
								// Each frame lasts its delay minus the previous frame's delay. For
								// delays of 100, 250 and 400, the frames last 100, 150 and 150.
								gif.addFrame(new BitmapDrawable(mContext.getResources(), content.getImageAt(frame)), content.getDelayAt(frame) - previousDelay);
								previousDelay = content.getDelayAt(frame);
							}
							gif.setOneShot(false);
							imgVw.setImageDrawable(gif);
							// アニメーション開始
							gif.start();
						} else {
							imgVw.setImageBitmap(content.getIcon());
						}
					}
					// 表示タイトルの設定
					TextView txtVw = (TextView)iconView.findViewWithTag("title");
					if (txtVw != null) {
						txtVw.setText(content.getTitle());
					}
				}
			}
		});
		
		// ローディング終了
		if (mLoadedCallback != null) {
			// The field is cleared before the call, so only the first received content triggers
			// the callback. The callback runs on the calling thread, without waiting for the
			// posted view update.
			Runnable runnable = mLoadedCallback;
			// １度だけ呼ぶので削除
			mLoadedCallback = null;
			runnable.run();
		}
	}

	/**
	 * AstaWallのIconAdを解放する
	 */
	public void release() {
		if (mIconLoader != null) {
			mIconLoader.stopLoading();
			// Indices 0 to mIconCount-1 are exactly those passed to putIconHandler in addIcon.
			for(int index = 0; index < mIconCount; index++) {
				mIconLoader.removeIconHandler(index);
			}
		}
		mIconLoader = null;
		mIconLayouts = null;
		mIconCount = 0;
		mLoadedCallback = null;
	}

	public void setLoadedCallback(Runnable loadedCallback) {
		mLoadedCallback = loadedCallback;
	}
	
	/**
	 * IconLoaderを作成
	 */
	public void setupIconLoader() {
		// Count and loader are reset so that icons added afterwards start again from index 0.
		mIconCount = 0;
		mIconLoader = null;
		// UIスレッド
		((Activity)mActRef.get()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
			// アイコン広告
				mIconLoader = new IconLoader(mMediaCode, mContext);
			// 画像のリフレッシュ間隔(秒)を設定
				mIconLoader.setRefreshInterval(refreshInterval);
			}
		});
	}
	
	/**
	 * 開始
	 */
	public void start() {
		// 再開
		if (mIconLoader != null) {
			mIconLoader.startLoading();
		}
	}
	
	/**
	 * 休止
	 */
	public void stop() {
		// 休止
		if (mIconLoader != null) {
			mIconLoader.stopLoading();
		}
	}
}
