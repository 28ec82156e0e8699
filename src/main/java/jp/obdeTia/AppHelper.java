/*
 * Gathers the game's helper services around one GameManager. These cover encoded number and string
 * save files in the app's files directory, integer preferences, ranking fetch state, dialogs,
 * toasts, sharing and link opening. View work is wrapped in small Runnable tasks posted through
 * the activity's runOnUiThread, and their inputs are left in this helper's public fields (dialog
 * text, toast, pending message) for those tasks and the game loop to read. A save goes through
 * openWriter or openReader, then the encode/decode or string methods, then closeWriter or
 * closeReader. Each I/O method catches its own exceptions, so failure shows up as a null result or
 * as data silently not written.
 */
package jp.obdeTia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.FloatMath;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppHelper {
	/**
	 * Entry count per stage, reallocated together with rankings whenever a full (non page-turn)
	 * fetch starts.
	 */
	public int[] rankingCounts;
	/**
	 * Ranking table indexed [stage][entry] with 110 slots per stage; a page turn keeps the
	 * existing table instead of reallocating it.
	 */
	public RankingEntry[][] rankings;
	public String dialogMessage;
	public String dialogTitle;
	/**
	 * Message boxes drawn by the game itself are parked here for the game loop instead of being
	 * shown as native dialogs.
	 */
	public AbstractButtonInfo pendingMessage = null;
	ProgressDialog loadingDialog;
	/**
	 * Set by both dialog paths; nothing in this class clears it.
	 */
	public boolean messageShown = false;
	GameManager game;
	GameSettings config;
	boolean loadingShown = false;
    public boolean scoreMismatch = false;
    /**
     * Per-stage fetch flags indexed by stage number; rankingLoading stops a second fetch for a
     * stage whose fetch is still running.
     */
    boolean[] rankingFailed;
    boolean[] rankingLoading;
    boolean[] rankingLoaded;
    /**
     * Time in milliseconds of the last loadRanking call, used for the 100-second reuse window.
     */
    long lastRankingTime = 0L;

    /**
     * Shared by both toast tasks so that a new toast cancels the one still showing.
     */
    Toast toast = null;

	public AppHelper(GameManager game) {
		this.game = game;
		this.config = this.game.config;
		this.rankingLoading = new boolean[this.config.stageCount];
		this.rankingFailed = new boolean[this.config.stageCount];
		this.rankingLoaded = new boolean[this.config.stageCount];

		for (int i = 0; i < this.config.stageCount; i++) {
			this.rankingLoading[i] = false;
			this.rankingFailed[i] = false;
			this.rankingLoaded[i] = false;
		}
	}

	/**
	 * The limit is truncated toward zero first, so 5.9 behaves as 5.
	 */
	public int randomBelow(float limit) {
		int intLimit = (int) limit;
        return (int) (Math.random() * intLimit % intLimit);
	}

	public int randomBelow(int limit) {
        // Math.random is in [0,1), so the product is in [0, limit) and the cast gives 0 to
        // limit-1, e.g. 0..9 for 10.
        return (int) (Math.random() * limit % limit);
	}

	/**
	 * The preferences file is "pref_" plus the given name, so calls with the same preferenceName
	 * here and in putPrefInt share one file.
	 */
	public int readPrefInt(String preferenceName, String key, int fallback) {
		SharedPreferences settings = this.game.activity.getApplicationContext()
                .getSharedPreferences("pref_" + preferenceName, Context.MODE_PRIVATE);
		return settings.getInt(key, fallback);
	}

	// Decodes a number written by writeEncodedNumber; large values continue in a following record.
	public Number readEncodedNumber(FlaggedDataInputStream in) {
		int potNum = 0;
		int potNumDigit = 0;
        String decodedString;

        try {
			// Both config values at -1 switch the encoding off; the writer then writes nothing,
			// and the reader reports nothing stored.
			if (this.config.digitOffset == -1 && this.config.xorKey == -1) {
				return null;
			}

			// One record is seven ints in the writer's order: continuation code, sign marker,
			// checksum, then the four encoded fields.
			int dataCode = in.readInt();
			// The writer stores a random 0..9999 here, plus 10000 for negative numbers.
			boolean isNegative = in.readInt() >= 10000;
			int checksum = in.readInt();
			int potNumDigit1 = in.readInt();
			int potNumDigit2 = in.readInt();
			int potNumDigit3 = in.readInt();
			int potNumDigit4 = in.readInt();

            // The checksum runs over the four fields' decimal strings joined together, with digits
            // weighted 3,1,3,1 from the rightmost; "3412" gives 2×3+1+4×3+3 = 22. A minus sign
            // makes Integer.valueOf throw, so such a record returns null.
            decodedString = new StringBuilder(String.valueOf(potNumDigit1)).append(potNumDigit2)
                    .append(potNumDigit3).append(potNumDigit4).toString();
            int decodecksum = 0;
            int decodedLength = decodedString.length();
			for (int i = 0; i < decodedLength; i++) {
				if (i % 2 == 0) {
                    decodecksum += Integer.valueOf(decodedString.substring(decodedLength - i - 1, decodedLength - i))
                            .intValue() * 3;
                } else {
                    decodecksum += Integer.valueOf(decodedString.substring(decodedLength - i - 1, decodedLength - i))
                            .intValue();
                }
			}
            // A mismatch or a zero length only flags the stream; decoding still goes on, and
            // callers must check checksumFailed themselves.
            if ((checksum != decodecksum) || (potNumDigit2 == 0) || (potNumDigit1 == 0)) {
                in.checksumFailed = true;
            }
            // Field 3 minus field 4 is the writer's XORed value, so mixed is field 4 minus that
            // value: the writer's mirror sum plus the value's low part.
            int mixed = potNumDigit4 - (potNumDigit3 - potNumDigit4);
            int mirrored = 0;
            int d = 1;
			// d becomes 10 to the power (stored length − 1), the place of the XORed value's
			// leading digit.
			for (int i = 0; i < potNumDigit2 - 1; ++i) {
				d *= 10;
			}
			int rest = mixed;

			// Walks the top half of the digit places from the highest down, as the writer did,
			// pairing the low digits of rest with the matching high digits of mixed.
			for (int i = 0; i < potNumDigit2 / 2; ++i) {
                mirrored += (10 - rest % 10 + mixed / d % 10) % 10 * d;
				rest /= 10;
				d /= 10;
			}

            // Removes the XOR key to get the digit-shifted value.
            int value = (mirrored + mixed % (d * 10)) ^ this.config.xorKey;
			potNum = 0;
			potNumDigit = 1;

			// Undoes the writer's per-digit shift by adding 10 − digitOffset modulo 10, for
			// exactly the original digit count. With offset 3, the stored 70 of length 2 gives 0→7
			// and 7→4, so 47.
			for (int i = 0; i < potNumDigit1; ++i) {
                potNum += ((value % 10 + (10 - this.config.digitOffset)) % 10) * potNumDigit;
				value /= 10;
				potNumDigit *= 10;
			}

			if (isNegative) {
				potNum *= -1;
			}

			// A non-zero code means this record holds the high part and the low six digits follow
			// in the next record; 123 then 456789 give 123456789. A failed tail makes the whole
			// number null.
			if (dataCode != 0) {
				Number next = this.readEncodedNumber(in);
				if (next == null) {
					return null;
				}

				potNum = potNum * 1000000 + next.intValue();
				return potNum;
			}

			return potNum;
        } catch (Exception e) {
		}
        return null;
    }

	/**
	 * Returns the package names of non-system installed apps whose name equals the keyword
	 * (exactMatch) or contains it, logging each hit.
	 */
	public ArrayList findInstalledPackages(String keyword, boolean exactMatch) {
		ArrayList packages = new ArrayList();
		List<ApplicationInfo> packs = game.activity.getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		// ユーザがインストールしたアプリのみリストアップ。
		for (ApplicationInfo p : packs) {
			if (p != null) {
				int flags = p.flags & ApplicationInfo.FLAG_SYSTEM;
				boolean found;

				if (exactMatch) {
					found = p.packageName.equals(keyword);
				} else {
                    found = p.packageName.indexOf(keyword) != -1;
				}

                if (flags <= 0 && found) {
                    DebugLog.log(p.packageName);
                    packages.add(p.packageName);
                }
			}
		}
		return packages;
	}

	public void showNetworkError() {
		if (GameManager.isJapanese) {
			showDialogMessage("エラー", "ネットワークに接続できませんでした");
		} else if (GameManager.isKorean) {
			showDialogMessage("에러", "네트워크에 접속되지 않습니다");
		} else {
			showDialogMessage("error", "Could not connect to the Network");
		}
	}

	// Writes the number shifted by the digit offset and XORed with the key, preceded by a checksum.
	public void writeEncodedNumber(int num, int dataCode, PlainDataOutputStream stream) {
		int x = 0;
		int d = 1;
		int rnd = 0;
		int i;
        int potNumDigit1;
        if (this.config.digitOffset == -1 && this.config.xorKey == -1) {
			return;
		}

		try {
            if (num >= 10000000 || num <= -10000000) {
				writeEncodedNumber(num / 1000000, dataCode + 1, stream);
				num %= 1000000;
			}

			stream.writeInt(dataCode);

			int[] digits = new int[4];
			// The sign travels only in the random marker; everything after this works on the
			// magnitude.
			if (num < 0) {
				rnd = this.randomBelow(10000) + 10000;
				num *= -1;
			} else {
				rnd = this.randomBelow(10000);
			}

			stream.writeInt(rnd);

			// rnd is reused as the decimal length of the magnitude, which is kept in digits[0]. A
			// leading digit shifted to 0 drops out of x, e.g. 7 with offset 3 gives x = 0, so only
			// this stored length lets the reader restore it.
			rnd = Integer.toString(num).length();
			digits[0] = rnd;
			i = 0;
			d = 1;

			while (i < rnd) {
                x += ((num % 10 + this.config.digitOffset) % 10) * d;
				num /= 10;
				++i;
				d *= 10;
			}

            // digits[1] holds the length of the XORed value, which the reader needs to rebuild d.
            x ^= this.config.xorKey;
            potNumDigit1 = Integer.toString(x).length();
			digits[1] = potNumDigit1;
			d = 1;

			for (i = 0; i < potNumDigit1 - 1; ++i) {
				d *= 10;
			}

			rnd = 0;
			int rest = x;

			// Mirror sum: for each of the top half places, the digit sum of a low digit and its
			// matching high digit, modulo 10, is placed at the high position.
			for (i = 0; i < potNumDigit1 / 2; ++i) {
                rnd += (rest % 10 + x / d % 10) % 10 * d;
				rest /= 10;
				d /= 10;
			}

            // rnd ends as mirror sum + low part + x, and x becomes x + rnd, so digits[2] −
            // digits[3] is exactly the XORed value the reader recovers.
            rnd += x % (d * 10) + x;
            x += rnd;
            digits[2] = x;
			digits[3] = rnd;
            String decodedString = new StringBuilder(String.valueOf(digits[0])).append(digits[1])
                    .append(digits[2]).append(digits[3]).toString();
			int check = 0;
            int length = decodedString.length();

			// Same 3,1 weighting from the right as the reader's check, over the four fields joined
			// as decimal strings.
			for (i = 0; i < length; ++i) {
				if (i % 2 == 0) {
                    check += Integer.valueOf(decodedString.substring(length - i - 1, length - i)).intValue() * 3;
                } else {
                    check += Integer.valueOf(decodedString.substring(length - i - 1, length - i)).intValue();
                }
			}

			stream.writeInt(check);

			for (i = 0; i < 4; ++i) {
				stream.writeInt(digits[i]);
			}
        } catch (Exception e) {
		}
    }

	/**
	 * Entry point for a plain value: the first record written has continuation code 0 unless the
	 * value is split.
	 */
	public void writeEncodedNumber(int number, PlainDataOutputStream stream) {
		this.writeEncodedNumber(number, 0, stream);
	}

    /**
     * Prepares the ranking screen for stageIndex. A fetch starts unless this stage was loaded
     * within the last 100 seconds. pageTurn keeps the current screen state and ranking table, and
     * save is handed to gameLogic.shouldSave.
     */
    public void loadRanking(final int stageIndex, final boolean save, final boolean pageTurn) {
		this.refreshUi();
		this.game.adManager.prepare();
		this.game.adManager.setBusy(true);
		this.game.gameLogic.currentStage = stageIndex;
		// Reuse needs the previous call to be under 100000 ms ago and this stage to be loaded;
		// debug users always refetch. The timestamp is renewed on every call, so repeated calls
		// keep extending the window.
		boolean recentlyLoaded = !GameSettings.debugUser && System.currentTimeMillis() - this.lastRankingTime < 100000L
				&& this.rankingLoaded[stageIndex];
		this.lastRankingTime = System.currentTimeMillis();

		boolean needsLoad = !recentlyLoaded;

		if (!this.game.skipAnalytics && needsLoad) {
			this.showLoading();
		}

		// A full entry resets screen state and banner sprites; a page turn only fetches.
		if (!pageTurn) {
			this.game.gameLogic.pendingAction = 0;
			this.game.adManager.reset();
			this.game.gameLogic.frameCounter = 0;
			this.game.gameLogic.inputEnabled = true;
			this.game.gameLogic.exitPending = false;
			this.game.gameLogic.shouldSave = save;

			// Clears the shown ranks and every loaded flag so stale results from another stage are
			// not reused.
			if (needsLoad) {
				for (int i = 0; i < this.game.gameLogic.ranks.length; i++) {
					this.game.gameLogic.ranks[i] = -1;
					this.rankingLoaded[i] = false;
				}
			}

			this.game.gameLogic.stageIndex = stageIndex;
			this.game.viewport.clearCache();
			this.game.gameLogic.addAndLoadSprites(this.game.gameLogic.bannerSprites, 1, "l");
		}

		// まだ読み込んでないなら読み込む。
		if (!needsLoad) {
			this.game.gameLogic.pendingAction = 1;
		} else if (!this.rankingLoading[stageIndex]) {
			this.rankingLoading[stageIndex] = true;
			this.rankingFailed[stageIndex] = false;

			if (!pageTurn) {
				this.rankings = new RankingEntry[this.config.stageCount][110];

				for (int i = 0; i < this.rankings.length; i++) {
					for (int l = 0; l < this.rankings[0].length; l++) {
						this.rankings[i][l] = null;
					}
				}

				this.rankingCounts = new int[this.config.stageCount];
			}

			DebugLog.log("isLoadFlick", this.rankings, pageTurn);
			// With skipAnalytics no request is sent. The stage is marked failed at once, and the
			// loading dialog (never shown in this mode) is hidden.
			if (this.game.skipAnalytics) {
				this.hideLoading();
				this.rankingFailed[stageIndex] = true;
				this.rankingLoading[stageIndex] = false;
				this.rankingLoaded[stageIndex] = false;
			} else {
				this.game.activity.runOnUiThread(new FetchRankingTask(this, stageIndex));
			}
		}
	}

	public void sendIconPush(String url) {
		// Counts this share in slot 2 and stores it before posting the share task.
		++this.game.gameLogic.iconPushCounts[2];
		this.putPrefInt("game_count", "iconPushCount2", this.game.gameLogic.iconPushCounts[2]);
		this.game.activity.runOnUiThread(new ShareKakaoLinkTask(this, url));
	}

	/**
	 * Writes one encoded record; if the file cannot be opened, the caught exceptions leave nothing
	 * written.
	 */
	public void saveInt(String filename, int value) {
		PlainDataOutputStream stream = this.openWriter(filename);
		this.writeEncodedNumber(value, stream);
		this.closeWriter(stream);
	}

	/**
	 * length is passed to the toast as its duration.
	 */
	public void showToastAt(String text, int length, int gravity, int xOffset, int yOffset) {
		this.game.activity.runOnUiThread(
				new ShowToastAtTask(this, text, length, gravity, xOffset, yOffset));
	}

	public void showDialogMessage(String title, String message) {
		// Set at once; the dialog itself only appears later on the UI thread.
		this.messageShown = true;
		this.game.activity.runOnUiThread(new ShowDialogTask(this, title, message));
	}

	/**
	 * Writes the character count followed by the characters, the layout readString reads back with
	 * readChar; a null string throws inside the try, so nothing is written.
	 */
	public void writeString(String string, PlainDataOutputStream stream) {
        try {
            int len = string.length();
            stream.writeInt(len);
            stream.writeChars(string);
        } catch (Exception e) {
        }
    }

	/**
	 * Writes partial sums so that sumNumbersInFile can add them back to the total. splitSize is a
	 * third of the list. Index 0 is always written alone, then each group ending at a multiple of
	 * splitSize, and any leftover sum at the end. With 7 numbers, splitSize is 2 and the writes
	 * are n0, n1+n2, n3+n4, n5+n6; under 3 numbers, each one is written alone.
	 */
	public void saveSums(ArrayList numbers, String filename) {
		PlainDataOutputStream stream = this.openWriter(filename);

		int sum = 0;
		int splitSize = numbers.size() / 3;

		for (int i = 0; i < numbers.size(); i++) {
			sum += (Integer)numbers.get(i);

			if (splitSize == 0 || i % splitSize == 0) {
				this.writeEncodedNumber(sum, stream);
				sum = 0;
			}
		}

		// A leftover sum of zero is not written, which does not change the total read back.
		if (sum != 0) {
			this.writeEncodedNumber(sum, stream);
		}
		this.closeWriter(stream);
	}

	public void showMessageBox(AbstractButtonInfo options) {
		this.messageShown = true;

		if (options.drawnInGame) {
			// If the message currently parked stays on screen, the new one skips its backdrop
			// fade.
			if (this.pendingMessage != null &&
					this.pendingMessage.staysShown) {
				options.skipBackdropFade = true;
			}

			this.pendingMessage = options;
			return;
		}

		this.game.activity.runOnUiThread(new ShowMessageBoxTask(this, options));
	}

	public void closeWriter(PlainDataOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rotates four x,y pairs in place by angle radians about the center, keeping each point's
	 * distance. The angle comes from atan2(dx, dy) and is measured from the +y axis, which is why
	 * sin gives x and cos gives y. Point (1,0) about the origin with angle 0 stays at (1,0).
	 */
	public void rotatePoints(float[] points, float centerX, float centerY, float angle) {
		for (int i = 0; i < 4; i++) {
            float dist = (float) Math.atan2(points[i * 2] - centerX, points[i * 2 + 1] - centerY) + angle;
            float length = FloatMath.sqrt(
                    (points[i * 2] - centerX) * (points[i * 2] - centerX)
                            + (points[i * 2 + 1] - centerY) * (points[i * 2 + 1] - centerY));
            points[i * 2] = centerX + FloatMath.sin(dist) * length;
            points[i * 2 + 1] = centerY + FloatMath.cos(dist) * length;
        }
    }

	/**
	 * Fills 0..count-1, then swaps each position i with a random position in [i, count), a
	 * Fisher–Yates pass; array must hold at least count elements.
	 */
	public void shuffle(int[] array, int count) {
		for (int i = 0; i < count; i++) {
			array[i] = i;
		}

		for (int i = 0; i < count; i++) {
			int tmp = array[i];
			int x;
			array[i] = array[x = this.randomBelow(count - i) + i];
			array[x] = tmp;
		}
    }

    public void sendRequest(String... params) {
		// Nothing is sent when analytics are skipped or requests are disabled in the config.
		if (this.game.skipAnalytics) {
            return;
		}

		if (this.game.config.requestsDisabled) {
            return;
		}

		AdRequestController controller = new AdRequestController(this.game);
		controller.postPlayerDataUpdate(params);
	}

	/**
	 * Returns null on any read failure, including a file shorter than the stored length.
	 */
	public String readString(FlaggedDataInputStream stream) {
		try {
			int len = stream.readInt();
			String decodedString = "";
			for (int i = 0; i < len; i++) {
				decodedString += stream.readChar();
			}
			return decodedString;
		} catch (Exception exception) {
		}
        return null;
    }

	/**
	 * Returns null for a null list; otherwise each non-null line becomes a String[] of its fields.
	 */
	public ArrayList splitList(ArrayList list, String regex) {
		ArrayList newList;
		if (list != null) {
			newList = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				String line = (String) list.get(i);
				if (line == null) {
					continue;
				}

				// Limit -1 keeps trailing empty fields, so "a,b," gives three fields.
				String[] fields = line.split(regex, -1);
				if (fields == null || fields.length <= 0) {
					continue;
				}

				newList.add(fields);
			}
		} else {
			newList = null;
		}
		return newList;
	}

	public void showLoading() {
		// Flag is set before the UI task runs.
		this.loadingShown = true;
		this.game.activity.runOnUiThread(new LoadingDialogTask(this));
	}

	public void shareImage(String barcode) {
		String filename = this.game.activity.getFilesDir() + "/" +
				barcode + ".png";
		this.openUrl("line://msg/image" + filename);
	}

	public void saveString(String filename, String value) {
		PlainDataOutputStream stream = this.openWriter(filename);
		this.writeString(value, stream);
		this.closeWriter(stream);
	}

	public void putPrefInt(String preferenceName, String key, int value) {
		SharedPreferences.Editor editor = this.game.activity.getApplicationContext().getSharedPreferences("pref_" + preferenceName, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public int getPrefInt(String preferenceName, String key) {
		// Returns -1 when the key has never been stored.
		return readPrefInt(preferenceName, key, -1);
	}

	public void hideLoading() {
		this.loadingShown = false;
		// With no dialog open, only the flag and field are cleared.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
		this.loadingDialog = null;
	}

	public void shareText(String url) {
		// Pre-increment, so the stored count includes this share.
		this.putPrefInt("game_count", "iconPushCount3", ++ this.game.gameLogic.iconPushCounts[3]);

		// Korean falls into the non-Japanese branch here; the suffixes are fixed already
		// URL-encoded text.
		if (GameManager.isJapanese) {
			this.openUrl("line://msg/text/?" + new StringBuilder(String.valueOf(url))
					.append("%e3%82%b5%e3%83%b3%e3%83%97%e3%83%ab%e3%82%b9%e3%82%bf%e3%82%b8%e3%82%aa%20%28%ef%bd%80%28%28%e3%82%a8%29%c2%b4%29%e3%82%9e%e7%84%a1%e6%96%99%e3%82%b2%e3%83%bc%e3%83%a0%21%20iPhone%20%26%20Android%0d%0ahttp%3a%2f%2fstudio-site%2eexample")
					.toString());
		} else {
			this.openUrl("line://msg/text/?" + new StringBuilder(String.valueOf(url))
					.append("SAMPLESTUDIO%20%28%ef%bd%80%28%28%e3%82%a8%29%c2%b4%29%e3%82%9eFREE%20GAME%21%20iPhone%20%26%20Android%0d%0ahttp%3a%2f%2fstudio-site%2eexample%2fe")
					.toString());
		}
	}

	public void closeReader(FlaggedDataInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception exception) {
            }
        }
    }

	public void sendIconPushZero() {
		++this.game.gameLogic.iconPushCounts[0];
		this.putPrefInt("game_count", "iconPushCount0", this.game.gameLogic.iconPushCounts[0]);
		this.postTweet("");
	}

	public void buildShareMessage(String text) {
		// Adds a blank line and then a language-specific site footer after the caller's text.
		this.game.tweetText = text + "\n\n";

		if (GameManager.isJapanese) {
			this.game.tweetText = this.game.tweetText + "サンプルスタジオ\nhttp://studio-site.example";
		} else if (GameManager.isKorean) {
			this.game.tweetText = this.game.tweetText + "WebSite\nhttp://studio-site.example/k";
		} else {
			this.game.tweetText = this.game.tweetText + "WebSite\nhttp://studio-site.example/e";
		}
	}

	public void openWebsite() {
		// Page name is suffix plus language letter plus ".html", so the default site in Japanese
		// opens aj.html; skipAnalytics only switches the host.
		String suffix = this.config.altSite ? "k" : "a";

		if (this.game.skipAnalytics) {
			if (GameManager.isJapanese) {
				this.game.dataManager.openUrl("http://studio-info.example/" + suffix + "j.html");
			} else if (GameManager.isKorean) {
				this.game.dataManager.openUrl("http://studio-info.example/" + suffix + "k.html");
			} else {
				this.game.dataManager.openUrl("http://studio-info.example/" + suffix + "e.html");
			}
		} else {
			if (GameManager.isJapanese) {
				this.game.dataManager.openUrl("http://studio-site.example/" + suffix + "j.html");
			} else if (GameManager.isKorean) {
				this.game.dataManager.openUrl("http://studio-site.example/" + suffix + "k.html");
			} else {
				this.game.dataManager.openUrl("http://studio-site.example/" + suffix + "e.html");
			}
		}
	}

	public void postTweet(String filename) {
		// An empty filename marks a text-only tweet for TwitterPostTask.
		this.game.tweetImage = filename;

        if (TweetHelper.isLoggedIn(
                this.game.activity.getApplicationContext())) {
			new TweetHelper(this.game).showInputDialog();
		} else {
			// ログイン

			Intent intent = new Intent(this.game.activity, TwitterActivity.class);
			// The static pendingApp hands the game to the new activity and must be set before
			// startActivity.
			TwitterActivity.pendingApp = this.game;
			this.game.activity.startActivity(intent);
		}
	}

	public void recordBootTime() {
		Date now = new Date();
		// "kk" gives hours 1 to 24, and the zone is fixed to Tokyo regardless of the device
		// setting.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd.kk:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		game.bootTime = formatter.format(now);
		DebugLog.log("bootTime ", game.bootTime);
	}

	public boolean canHandleIntent(String url) {
		Uri uri = Uri.parse(url);
		// True if any activity resolves ACTION_SEND with this data URI.
		Intent intent = new Intent(Intent.ACTION_SEND, uri);
		PackageManager pm = this.game.activity.getPackageManager();
		List<ResolveInfo> res = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (res != null && res.size() > 0) {
			return true;
		}
		return false;
	}

	public void openUrl(String url) {
		this.game.activity.runOnUiThread(new OpenWebsiteTask(this, url));
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) this.game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as disconnected.
		if (manager.getActiveNetworkInfo() != null) {
			return manager.getActiveNetworkInfo().isConnected();
		}
		return false;
	}

    public PlainDataOutputStream openWriter(String fileName) {
        try {
            // The name is appended to the files directory with no separator, so fileName must
            // start with "/". Returns null if the file cannot be created.
            FileOutputStream fout = new FileOutputStream(this.game.activity
                    .getApplicationContext().getFilesDir() + fileName);
            DataOutputStream out = new DataOutputStream(fout);
            return new PlainDataOutputStream(out);
        } catch (Exception e) {
            return null;
        }
    }

	public void showNewAppIconMessage() {
		DebugLog.log("showNewAppIcon");
		this.game.activity.runOnUiThread(new TouchOverlayShowTask(this));
	}

	public FlaggedDataInputStream openReader(String filePath) {
		FlaggedDataInputStream stream;
		try {
			// Same path rule as openWriter; a missing file gives null.
			FileInputStream fin = new FileInputStream(this.game.activity.getApplicationContext().getFilesDir() + filePath);
			DataInputStream dstream = new DataInputStream(fin);
			stream = new FlaggedDataInputStream(dstream);
		} catch (Exception e) {
			stream = null;
		}

        return stream;
    }

	public void refreshUi() {
		this.game.activity.runOnUiThread(new TouchOverlayHideTask(this));
	}

	/**
	 * Null when the file is missing or its first record does not decode.
	 */
	public Number readNumberFile(String filePath) {
		Number number;
		FlaggedDataInputStream stream;
		stream = this.openReader(filePath);
		if (stream != null) {
			number = this.readEncodedNumber(stream);
			this.closeReader(stream);
		} else {
			number = null;
		}

		return number;
	}

	public void updateAdState() {
		this.refreshUi();

		// Reloads the title icon if the overlay was shown before or has no icon view yet.
		if (this.game.touchOverlay.shownCount > 0 || this.game.touchOverlay.iconView == null) {
			this.game.touchOverlay.loadTitleIcon();
		}

	}

	public String readStringFile(String filePath) {
		String string;
		FlaggedDataInputStream stream;
		stream = this.openReader(filePath);
		if (stream != null) {
			string = this.readString(stream);
			this.closeReader(stream);
		} else {
			string = null;
		}

		return string;
	}

	/**
	 * Rebuilds gameLogic.text from the three config tables in order. Groups are read from the end,
	 * so each table's characters come out reversed: groups G0 G1 G2 append G2, G1, G0. Trailing
	 * digits that don't fill a group are ignored.
	 */
	public void decodeCharTable() {
		this.game.gameLogic.text = "";

		for (int i = 0; i < 3; i++) {
			char token = 0;
			String[] tables = new String[]{this.config.charCodes1, this.config.charCodes2, this.config.charCodes3};
			String table = tables[i];

			// Each character is stored as three decimal digits, read from the end.
			for (int i1 = table.length() / 3 - 1; i1 >= 0; i1--) {
				token = (char) Integer.parseInt(table.substring(i1 * 3, (i1 + 1) * 3));
				this.game.gameLogic.text =
                        new StringBuilder(String.valueOf(this.game.gameLogic.text))
                                .append(String.valueOf(token)).toString();
			}
		}
	}

	public void initViewportBuffers() {
		// 32 bytes hold 8 floats; native byte order is required for buffers handed to OpenGL.
		if (this.game.gameLogic.text.indexOf("app") != -1) {
			this.game.viewport.vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
			this.game.viewport.texCoordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
	}

	// keeps the ranking screen's usage counters that GameScreen.attach reads back
	public void saveState() {
		this.putPrefInt("game_count", "rankViewCount", this.game.gameLogic.rankViewCount);
		this.putPrefInt("game_count", "prButtonPushCount", this.game.gameLogic.prButtonCount);
		this.putPrefInt("game_count", "appButtonPushCount", this.game.gameLogic.appButtonCount);
	}

	public void showToast(String text) {
		this.game.activity.runOnUiThread(new ShowToastTask(this, text));
	}

	public int findBrandIndex(String query) {
		// Returns -1 when the literal is absent.
		return query.indexOf("akunososhiki");
	}

	/**
	 * Adds records until readEncodedNumber returns null, which happens at end of file because the
	 * read exception is caught. A missing file gives 0.
	 */
	public int sumNumbersInFile(String filePath) {
		FlaggedDataInputStream stream;
		stream = this.openReader(filePath);
		int total = 0;
		if (stream != null) {
			do {
				Number number = this.readEncodedNumber(stream);

				if (number == null) {
					break;
				}

				total += number.intValue();
			} while (true);

			this.closeReader(stream);
		}

		return total;
	}
}
