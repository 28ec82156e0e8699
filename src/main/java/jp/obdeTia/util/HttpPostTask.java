/*
 * Sends a form-encoded POST on an AsyncTask background thread and reports the outcome to a
 * ResponseHandler as one Message. The body is the addParam pairs in the order they were added,
 * with names and values UTF-8 URL-encoded. The message's Bundle carries http_post_success and
 * http_response. http_response holds the body on status 200, "HTTP " plus the status code
 * otherwise, or the exception's text.
 */
package jp.obdeTia.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * サーバーへのPOST送信タスク
 * 
 */
public class HttpPostTask extends AsyncTask<Void, Void, Void> {

	private final String url;
	private final ResponseHandler handler;
	private final ArrayList<String[]> params = new ArrayList<String[]>();

	/**
	 * コンストラクタ
	 * 
	 * @param activity	呼び出し元のアクティビティ
	 * @param url	送信先URL
	 * @param handler	レスポンスを受け取るハンドラ
	 * @param flag	未使用
	 */
	public HttpPostTask(Activity activity, String url, ResponseHandler handler, boolean flag) {
		this.url = url;
		this.handler = handler;
	}

	/**
	 * 送信するパラメータを追加する（順番どおり、重複も送る）
	 * 
	 * @param name	名前
	 * @param value	値
	 */
	public void addParam(String name, String value) {
		// A null value is sent empty, so addParam("a", null) adds "a=".
		params.add(new String[] { name, value == null ? "" : value });
	}

	@Override
	protected Void doInBackground(Void... unused) {
		boolean success = false;
		String response;
		try {
			StringBuilder body = new StringBuilder();
			for (String[] param : params) {
				// The separator goes only before the second and later pairs, so [a,1] and [b,2]
				// give "a=1&b=2".
				if (body.length() != 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// Only 200 counts as success. Any other status, including other 2xx codes, is reported
			// as "HTTP " plus the code.
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				response = bytes.toString("UTF-8");
				success = true;
			} else {
				response = "HTTP " + status;
			}
			connection.disconnect();
		} catch (Exception e) {
			// Any exception, from a malformed URL to a failed read, ends here with success still
			// false.
			response = e.toString();
		}
		// サーバーからのレスポンスをハンドラへ送る
		Bundle data = new Bundle();
		data.putBoolean("http_post_success", success);
		data.putString("http_response", response);
		// This runs after both the try and the catch, so the handler gets exactly one message for
		// each execution.
		Message message = handler.obtainMessage();
		message.setData(data);
		handler.sendMessage(message);
		return null;
	}
}
