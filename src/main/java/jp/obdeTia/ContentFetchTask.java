/*
 * Background download for AdRequestController. doInBackground opens the URL and either decodes it
 * as a Drawable (when it ends in an image extension) or reads it as text lines. It passes the
 * result through the owner's processDrawableResult or processArrayResult. onPostExecute, on the UI
 * thread, routes the returned object by type to applyDrawableResult or applyArrayResult, and
 * routes null to onRequestFailed.
 */
package jp.obdeTia;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

class ContentFetchTask extends AsyncTask<Object, Void, Object> {
	final AdRequestController owner;
	private final String url;
	ContentFetchTask(AdRequestController parent, String url) {
		this.owner = parent;
		this.url = url;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		DebugLog.log("doInBackground ", this.owner.requestTag, url);
		InputStream inputStream = null;
		try {
			URL remoteUrl = new URL(url);
			inputStream = remoteUrl.openStream();

			// The test is case-sensitive and applies to the whole URL. For example, ".PNG" or a
			// query string after the extension leads to the text branch.
			boolean isImageUrl = url.endsWith("gif") || url.endsWith("jpg") || url.endsWith("png") || url.endsWith("jpeg");

			if (isImageUrl) {
				Drawable drawable = Drawable.createFromStream(inputStream, "");
				result = this.owner.processDrawableResult(drawable);
			} else {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				ArrayList<String> lines = new ArrayList();
				while(true) {
					line = reader.readLine();
					if(line == null) {
						break;
					}
					System.out.println(line);
					lines.add(line);
				}
				reader.close();
				result = this.owner.processArrayResult(lines);
			}
			// The finally block closes the stream again. Under the Closeable contract, closing an
			// already closed stream has no effect.
			inputStream.close();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		// Stays null when the URL is malformed, reading throws, or the owner's process method
		// returns null.
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null) {
			this.owner.onRequestFailed();
		} else if (result instanceof Drawable) {
			this.owner.applyDrawableResult((Drawable)result);
		} else if (result instanceof ArrayList) {
			this.owner.applyArrayResult((ArrayList<String>)result);
		}
	}
}
