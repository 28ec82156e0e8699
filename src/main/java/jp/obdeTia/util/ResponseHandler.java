/*
 * Turns a Message into one of two callbacks. The message data must hold a boolean
 * "http_post_success" and an "http_response" value; the response goes to onSuccess or onFailure
 * depending on that flag.
 */
package jp.obdeTia.util;

import android.os.Handler;
import android.os.Message;

/**
 * サーバーからのレスポンス
 * 
 */
abstract public class ResponseHandler extends Handler {
	/**
	 * 成功時のコールバック関数
	 * 
	 * @param response	サーバーからのレスポンス
	 */
	public abstract void onSuccess(String response);
	/**
	 * 失敗時のコールバック関数
	 * 
	 * @param response	サーバーからのレスポンス
	 */
	public abstract void onFailure(String response);
	
	@Override
	public void handleMessage(Message message) {
		boolean success = message.getData().getBoolean("http_post_success");
		// Any stored type is accepted here, since it is converted with toString.
		String response = message.getData().get("http_response").toString();
		if (success) {
			onSuccess(response);
		} else {
			onFailure(response);
		}
	}
}
