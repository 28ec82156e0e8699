/*
 * Fetches a weighted list of wall providers for a media code, then picks one at random on each
 * showWall call and opens its wall. startLoading must come first: it runs one background download
 * that retries until a 200 response arrives, parses each line into a WallEntry and drops gamefeat
 * entries whose SDK cannot be activated. It then hands the list and its weight total to
 * didFinishedStartTask. Until that hand-off the total is 0, so showWall returns false.
 */
package jp.maru.mrd.wall.mediation;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.maru.mrd.IconLoader;
import jp.maru.mrd.astawall.MrdAstaWallActivity;

public class WallMediationLoader {
	
	private static final String PROVIDER_AST = "ast";
	private static final String PROVIDER_GAMEFEAT = "gamefeat";
	private static final String PROVIDER_APPLIPROMOTION = "applipromotion";

	private boolean _isStarted = false;
	
	/**
	 * Sum of the weights of all kept entries; showWall draws a random number below it.
	 */
	private int _maxWeightPosition = 0;

	private ArrayList _entries = new ArrayList();

	private Random random = new Random();
	private final String _mediaCode;
	final String _urlString;
	
	GamefeatController _gfController;

	public WallMediationLoader(String mediaCode) {
		if (!IconLoader.isValidMediaCode(mediaCode)) {
			throw new IllegalArgumentException("Incorrect mediaCode was given " + mediaCode);
		}
		
		_mediaCode = mediaCode;
		_urlString = Config.BASE_URL_ + String.format("mediation/%s/a", _mediaCode);
	}

	final void _handleException(Exception e) {
		Log.w(Config.LOG_TAG_, "Exception on load:" + _urlString + " ;"
				+ e.getMessage());
		if(Config.LOG_LEVEL_>0) {e.printStackTrace();}
	}

	/**
	 * Called from the background thread when loading ends; setting both fields under the instance
	 * lock stops showWall from seeing a list and a total that do not match.
	 */
	final synchronized void didFinishedStartTask(ArrayList entries,
			int maxWeightPosition) {
		_entries = entries;
		_maxWeightPosition = maxWeightPosition;
	}

	public synchronized Boolean showWall(Activity activity) {
		if (!_isStarted) {
			Log.w(Config.LOG_TAG_, "'startLoading' method is not called.");
			return false;
		}
		if (activity == null) {
			throw new IllegalArgumentException("Activity must be not null.");
		}

		if (_maxWeightPosition > 0) {
			// Weighted pick: with weights ast 3 and gamefeat 7 the total is 10, so r from 0 to 2
			// selects ast and r from 3 to 9 selects gamefeat, because the first entry whose
			// running total exceeds r wins.
			int r = random.nextInt(_maxWeightPosition);
			int total = 0;
			for (Iterator it = _entries.iterator(); it.hasNext();) {
				WallEntry entry = (WallEntry) it.next();
				int weight = entry.getWeight();
				String providerName = entry.getProviderName();
				if (r < (total += weight)) {
					if (providerName.equals(PROVIDER_AST)) {
						Intent intent = new Intent(activity,MrdAstaWallActivity.class);
						intent.putExtra("id",_mediaCode);
						activity.startActivity(intent);
					} else if (providerName.equals(PROVIDER_GAMEFEAT)) {
						if (_gfController != null) {
							// The first parameter of a gamefeat line is used as the ad space id;
							// nothing opens if no controller was activated during loading.
							_gfController.showWall(activity, entry.getParam(0));
						}
					} else if (providerName.equals(PROVIDER_APPLIPROMOTION)) {
						Intent intent = new Intent(activity,WallWebViewActivity.class);
						// For applipromotion, the first parameter is the HTML that
						// WallWebViewActivity renders.
						intent.putExtra("html", entry.getParam(0));
						activity.startActivity(intent);
					}
					// Any matched entry returns true, including a provider name not handled above,
					// which opens nothing.
					return true;
				}
			}
			Log.w(Config.LOG_TAG_,"The given mediation config doesn't match server's one.");
			return false;
		}
		Log.w(Config.LOG_TAG_, "Not found mediation settings.");
		
		return false;
	}

	public synchronized boolean startLoading(final Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Activity must be not null.");
		}
		// Loading runs at most once per instance because _isStarted is never cleared.
		if (_isStarted) {
			Log.w(Config.LOG_TAG_,"Already loading is started.");
			return false;
		}
		_isStarted = true;

		if (Config.LOG_LEVEL_>0) {Log.d(Config.LOG_TAG_, "start loading settings.");}

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				URL url;
				try {
					url = new URL(_urlString);
				} catch (MalformedURLException e1) {
					Log.e(Config.LOG_TAG_, "This URL is invalid. [url: "
							+ _urlString + "]");
					return;
				}
				long interval = 0;
				double intervalScaler = 0.0d;
				InputStreamReader in = null;
				int maxWeightPosition = 0;
				ArrayList entries = new ArrayList();
				// Each pass sleeps for the current interval first, so the first request goes out
				// at once with an interval of 0.
				do {
					try {
						Thread.sleep(interval);
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						if (Config.LOG_LEVEL_>0) {Log.d(Config.LOG_TAG_, "sending request");}
						if (urlConnection.getResponseCode() != 200) {
							if (Config.LOG_LEVEL_>0) {Log.w(Config.LOG_TAG_,
									"cannot receive mediation setting file. [url: "
											+ _urlString + "]");}
							urlConnection.disconnect();
							// 時間をインクリメントしてリトライする
							// 上限は300秒
							if (interval <= 300000) {
								// The delay doubles from 1000 ms (1 s, 2 s, 4 s and so on) and
								// stops growing once it is above 300000 ms; continue skips the
								// update at the end of the loop, so the delay grows once per
								// failure.
								interval = (int) Math.pow(2, intervalScaler) * 1000;
								intervalScaler+=1.0d;
							}
							continue;
						}

						in = new InputStreamReader(
								urlConnection.getInputStream());
						StringBuilder contentBuilder = new StringBuilder();
						char[] readBuf = new char[512];
						int readCnt;
						for (;;) {
							readCnt = in.read(readBuf);
							if (-1 == readCnt) {
								break;
							}
							contentBuilder.append(readBuf, 0, readCnt);
						}

						// Each line becomes an entry; a line that fails to parse is logged and
						// skipped without ending the load.
						String[] lines = contentBuilder.toString().split("\n");
						for (String line : lines) {
							if (Config.LOG_LEVEL_>0) {Log.d(Config.LOG_TAG_, "line = " + line);}
							WallEntry wallEntry;
							try {
								wallEntry = new WallEntry(line);
							} catch (RuntimeException e) {
								_handleException(e);
								continue;
							}

							// ゲームフューチャーの場合はライブラリの動作確認をする。
							// 動作確認が上手くいかなければ配信しない。
							Boolean isAvailable = true;

							if (wallEntry.getProviderName().equals(
									PROVIDER_GAMEFEAT)) {
								try {
									Class.forName("jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController");
									GamefeatController controller = new GamefeatController();
									// Each gamefeat line activates a new controller; a success
									// replaces _gfController, while a failure keeps any earlier
									// one.
									if(controller.activate(activity)) {
										_gfController = controller;
									};
								} catch (ClassNotFoundException nfe) {
									Log.e(Config.LOG_TAG_, "Not found gamefeatSDK, please check SDK has been included.");
								}
								
								// A gamefeat entry is kept only while some controller is active,
								// so showWall is never steered to a provider that cannot show.
								if(_gfController == null)  {
									isAvailable = false;
								} else if(Config.LOG_LEVEL_>0){
									Log.d(Config.LOG_TAG_, "success created gamefeatSDK.");
								}
							}

							if (isAvailable) {
								maxWeightPosition += wallEntry.getWeight();
								entries.add(wallEntry);
							}
						}

						break;
						
					} catch (InterruptedException e) {
						break;
					} catch (IOException e) {
						// Connection and read errors fall through to the backoff below and retry;
						// any other exception ends loading with the entries gathered so far.
						_handleException(e);
					} catch (Exception e) {
						_handleException(e);
						break;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								Log.e(Config.LOG_TAG_, "" + e.getStackTrace());
							}
						}
					}
					if (interval <= 300000) {
						interval = (int) Math.pow(2, intervalScaler) * 1000;
						intervalScaler+=1.0d;
					}
				} while (true);

				didFinishedStartTask(entries, maxWeightPosition);
				if(Config.LOG_LEVEL_>0) {Log.v(Config.LOG_TAG_, "succeeded to get the settings");}
			}
		});
		executor.shutdown();

		return true;
	}
}
