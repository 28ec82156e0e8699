/*
 * Central hub for an Android game activity: init builds the subsystems, the OpenGL view and the
 * per-pointer touch slots, then loads the player id, while onStart, onResume, onPause, onStop and
 * onDestroy carry the lifecycle work. Touches reach handleTouchEvent from the view, are scaled
 * into game coordinates and queued on the static pendingTouches list. handleTouchPath routes one
 * such event to the ad panel, the rank card or the game's own paths and buttons. The player id is
 * kept as an encoded digit string in the "UUID" data file and in raw form in shared preferences,
 * and it is replaced only after a server update succeeds. isActive is shared with the exit
 * dialog's listeners and gates when sound is paused and resumed.
 */
package jp.obdeTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL11;

import play_billing.purchase.AchievementFlags;

public class GameManager {
	public String packageName = "";
	public Activity activity;
	public GameRenderer renderer;
	public GLSurfaceView glView;
	public GameSettings config;
	public GameScreen gameLogic;
	public String uuid;
	public TextRenderer viewport;
	public AppHelper dataManager;
	public RankCardRenderer rankCard;
	public Collision collision;
	public AchievementFlags billingManager;
	public Class gameClass;
	public SoundManager soundManager;
	public AdManager adManager;
	public boolean isLandscape = false;
	public boolean isPortrait = false;
	/**
	 * Cleared while paused, stopped or showing the exit prompt; set again by onStart, by regaining
	 * focus and by the dialog's cancel and No handlers, and the last three also resume sound.
	 */
	public boolean isActive = true;
	public boolean isStopped = false;
	public OpAdPanel opAdPanel;
	public boolean skipAnalytics = false;
	public boolean isLineInstalled = false;
	public boolean isKakaoInstalled = false;
	public String tweetImage = "";
	public String languageCode;
	/**
	 * Built and shown by ExitDialogTask; onStop dismisses it when set.
	 */
	public AlertDialog exitDialog = null;
	public int sdkVersion;
	public static GL11 gl11;
	public FrameLayout rootLayout = null;
	public TitleUpperView touchOverlay;
	public float density;
	/**
	 * Static queue that handleTouchEvent fills with TouchEvent objects; init clears it, so events
	 * left from an earlier instance are dropped.
	 */
	public static ArrayList pendingTouches = new ArrayList();
	public static int viewMarginY;
	/**
	 * One slot per tracked pointer, sized to config.maxTouches in init; handleTouchPath shifts the
	 * slots so that slot i follows pointer index i, and pathLengths holds the matching point
	 * counts.
	 */
	public TouchPath[] touchPaths;
	public int[] pathLengths;
	public static int viewWidth;
	public static float viewLeft;
	public static float viewTop;
	public static float viewRight;
	public static float viewBottom;
	public static int viewMarginX;
	public static int gameWidth;
	public static int gameHeight;
	public static boolean isJapanese;
	public static boolean isKorean;
	public static int viewHeight;
	public ArrayList adEntries = new ArrayList();
	public ArrayList opAdEntries = new ArrayList();
	public ArrayList galleryItems = new ArrayList();
	public static int screenWidth;
	public static int screenHeight;
	public String tweetText;
	public String bootTime = "";
	/**
	 * Store link prefix; init switches it to the alternate scheme when config.amazonStore is set.
	 */
	public String storeUrl = "market://details?id=";
	public boolean isTestUser = false;
	/**
	 * Copied from the reader after the UUID file is read; while it is true, sendLaunchStats sends
	 * nothing.
	 */
	public boolean uuidChecksumFailed = false;
	public String userName = "";
	/**
	 * Head of the circular TouchButton list that markTouchedButtons walks; a null head means there
	 * are no buttons.
	 */
	public ListHead touchHead = new ListHead();

	public static PointF createVector(float x, float y) {
		return new PointF(x, y);
	}

	/**
	 * Makes sourceUuid, or a fresh random id when it is null, the player id. The raw form goes to
	 * shared preferences, each non-dash character is written to the "UUID" file as one number, and
	 * this.uuid becomes the concatenation of those numbers. Called from loadUuid when no file
	 * exists and from UuidUpdateCallback after the server accepts a new id.
	 */
	void normalizeUuid(String sourceUuid) {
		if(sourceUuid != null) {
			this.uuid = sourceUuid;
		} else {
			this.uuid = UUID.randomUUID().toString();
		}

		// Stored before the debug override and the encoding, so preferences keep the raw id even
		// for a debug user.
		this.saveUuid();
		if(GameSettings.debugUser) {
			this.uuid = "999999";
		}

		// loadUuid reads these numbers back one by one until readEncodedNumber returns null, which
		// rebuilds the same digit string.
		PlainDataOutputStream writer = this.dataManager.openWriter("UUID");
		String encoded = "";

		// digits are kept as they are, other characters become (code - 'A' + 10); dashes are skipped
		for(int index = 0; index < this.uuid.length(); ++index) {
			String character = this.uuid.substring(index, index + 1);
			if(!character.equals("-")) {
				char code = character.toCharArray()[0];
				int value;
				// Example: for "3f-a", '3' gives 3, 'f' (code 102) gives 102 - 65 + 10 = 47, the
				// dash is skipped and 'a' gives 42, so uuid becomes "34742".
				if(code - 65 < 0) {
					value = Integer.valueOf(character).intValue();
				} else {
					value = code - 65 + 10;
				}

				this.dataManager.writeEncodedNumber(value, writer);
				encoded = encoded + value;
			}
		}

		this.dataManager.closeWriter(writer);
		this.uuid = encoded;
	}

	/**
	 * Does nothing when offline. Otherwise it posts a UuidUpdateTask to the UI thread, and the
	 * local id changes only if that task's callback reports success.
	 */
	private void updateUuidOnServer(String newUuid, String rawUuid) {
		if(!this.config.offline) {
			this.activity.runOnUiThread(new UuidUpdateTask(this, newUuid, rawUuid));
		}
	}

	/**
	 * Restores the player id from the "UUID" file. If the file exists but shared preferences hold
	 * no id, an encoded id is built from another app's raw id or a random one and offered to the
	 * server, and this.uuid keeps the file value until the server accepts. Without a file, the id
	 * is created directly through normalizeUuid and testdaze is set to 0. A testdaze value of 1
	 * marks a test user, and a stored userName replaces the empty default.
	 */
	private void loadUuid() {
		if(GameSettings.debugUser) {
			Toast.makeText(this.activity, "DEBUG USER", Toast.LENGTH_LONG).show();
		}

		this.uuid = "";
		FlaggedDataInputStream reader = this.dataManager.openReader("UUID");
		if(reader != null) {
			while(true) {
				Number digit = this.dataManager.readEncodedNumber(reader);
				if(digit == null) {
					// Captured once reading has ended; sendLaunchStats checks it.
					this.uuidChecksumFailed = reader.checksumFailed;
					this.dataManager.closeReader(reader);
					String storedId = this.activity.getApplicationContext().getSharedPreferences(this.packageName + ".id", Context.MODE_PRIVATE).getString("id", null);
					// An existing file with no preferences id leads to a new id being offered to
					// the server. The raw form is passed along so that normalizeUuid can store it
					// on success.
					if(storedId == null) {
						String rawUuid = this.findUuidInOtherApps();
						if(rawUuid == null) {
							rawUuid = UUID.randomUUID().toString();
						}

						String encoded = "";

						// Same encoding as normalizeUuid, but nothing is written to the file here.
						for(int index = 0; index < rawUuid.length(); ++index) {
							String character = rawUuid.substring(index, index + 1);
							if(!character.equals("-")) {
								char code = character.toCharArray()[0];
								int value;
								if(code - 65 < 0) {
									value = Integer.valueOf(character).intValue();
								} else {
									value = code - 65 + 10;
								}

								encoded = encoded + value;
							}
						}

						if(GameSettings.debugUser) {
							encoded = "999999";
						}

						this.updateUuidOnServer(encoded, rawUuid);
					} else if(GameSettings.debugUser) {
						this.dataManager.showDialogMessage(this.uuid, storedId);
					}
					break;
				}

				// Each stored number adds its decimal digits, so the numbers 3, 47 and 42 rebuild
				// "34742".
				this.uuid = this.uuid + digit.intValue();
			}
		} else {
			// No file yet: another app's id is reused when one exists, otherwise a random one is
			// created.
			String otherAppUuid = this.findUuidInOtherApps();
			this.normalizeUuid(otherAppUuid);
			// A new player starts with the test flag off.
			this.dataManager.saveInt("testdaze", 0);
		}

		// Only the value 1 marks a test user; a missing file or any other value leaves isTestUser
		// false.
		Number testFlag = this.dataManager.readNumberFile("testdaze");
		if(testFlag != null && testFlag.intValue() == 1) {
			this.isTestUser = true;
		}

		String storedName = this.dataManager.readStringFile("userName");
		if(storedName != null) {
			this.userName = storedName;
		}

	}

	/**
	 * Writes this.uuid under "id" in the "<package>.id" preferences with a synchronous commit;
	 * loadUuid and findUuidInOtherApps read the same key.
	 */
	private void saveUuid() {
		SharedPreferences preferences = this.activity.getSharedPreferences(this.packageName + ".id", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("id", this.uuid);
		editor.commit();
		DebugLog.log("setUUID_inSharedPreferences", this.packageName + ".id");
	}

	/**
	 * Returns the first non-null "id" found in the "<package>.id" preferences of the packages that
	 * dataManager.findInstalledPackages lists, or null when none has one. A package that cannot be
	 * opened is logged and skipped.
	 */
	private String findUuidInOtherApps() {
		ArrayList packages = this.dataManager.findInstalledPackages("akunososhiki.app", false);
		String foundId = null;

		for(int index = 0; index < packages.size(); ++index) {
			String otherPackage = (String)packages.get(index);

			try {
				Context otherContext = this.activity.createPackageContext(otherPackage, Context.CONTEXT_IGNORE_SECURITY);
				foundId = otherContext.getSharedPreferences(otherPackage + ".id", Context.MODE_PRIVATE).getString("id", null);
				DebugLog.log("makeUserID_inOtherApp", otherPackage + ".id", foundId);
				if(foundId != null) {
					return foundId;
				}
			} catch (PackageManager.NameNotFoundException exception) {
				DebugLog.log("NameNotFoundException", exception.toString());
			}
		}

		return foundId;
	}

	/**
	 * onVolumeMenuSelected switches on item ids 0 and 1; each icon shows the current on or off
	 * state.
	 */
	public Menu addVolumeMenu(Menu menu) {
		menu.add(0, 0, 0, "BGM Vol").setIcon(this.soundManager.bgmEnabled?android.R.drawable.ic_lock_silent_mode_off:android.R.drawable.ic_lock_silent_mode);
		menu.add(0, 1, 0, "SE Vol").setIcon(!this.soundManager.seEnabled?android.R.drawable.ic_lock_silent_mode:android.R.drawable.ic_lock_silent_mode_off);
		return menu;
	}

	/**
	 * Posts the language, the platform and the SDK level as key-value pairs. It does so only when
	 * analytics are not skipped, the app is online, the player is not a test user and the UUID
	 * file passed its checksum. onStart calls it on every start.
	 */
	public void sendLaunchStats() {
		if(!this.skipAnalytics && !this.config.offline) {
			if(!this.isTestUser) {
				if(!this.uuidChecksumFailed) {
					Locale locale = this.activity.getResources().getConfiguration().locale;
					String language = locale.getLanguage();
					AdRequestController controller = new AdRequestController(this);
					controller.postPlayerDataMake("local", language, "platform", "android", "os", Build.VERSION.SDK_INT + "");
				}
			}
		}
	}

	/**
	 * Hit-tests every enabled button against (x, y) with strict bounds, so the edges miss: a
	 * button at left 10 with width 20 takes x from 11 to 29. A hit resets state to 0 and records
	 * touchPhase, which handleTouchPath passes as 0 for down, 1 for move and 2 for up. pressed is
	 * set only when the phase equals the button's pressPhase and mode is 0, and it is never
	 * cleared here.
	 */
	public void markTouchedButtons(int touchPhase, int x, int y) {
		TouchButton button = (TouchButton)this.touchHead.head;

		// the buttons form a circular list starting at the head
		do {
			// The walk also stops if a next link is null.
			if(button == null) {
				return;
			}

			if(button.enabled && button.left < x && x < button.left + button.width && button.top < y && y < button.top + button.height) {
				button.state = 0;
				button.lastPhase = touchPhase;
				if(button.pressPhase == touchPhase && button.mode == 0) {
					button.pressed = true;
				}
			}

			button = button.next;
		} while(button != this.touchHead.head);

	}

	/**
	 * Runs for every touch on the GL view. Down and pointer-down notify gameLogic directly first;
	 * then every action is copied into a TouchEvent with its points in game coordinates and queued
	 * on pendingTouches. Example: scale 2 and marginX 40 map a raw x of 300 to 300 / 2 - 40 = 110.
	 * Points beyond config.maxTouches are dropped, and an event with no points is not queued.
	 */
	public void handleTouchEvent(MotionEvent event) {
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			this.gameLogic.onTouchDown();
			// falls through
		default:
			TouchEvent touchEvent = new TouchEvent();
			touchEvent.pointerCount = event.getPointerCount();
			touchEvent.action = event.getAction();

			for(int index = 0; index < touchEvent.pointerCount && index < this.config.maxTouches; ++index) {
				int x = (int)(event.getX(index) / this.viewport.scale - this.viewport.marginX);
				int y = (int)(event.getY(index) / this.viewport.scale - this.viewport.marginY);
				touchEvent.points.add(index, createVector(x, y));
			}

			if(touchEvent.points.size() > 0) {
				pendingTouches.add(touchEvent);
			}
		}
	}

	/**
	 * Must run after config and gameLogic are assigned, because it reads config sizes and flags
	 * and calls gameLogic.attach. The order of steps matters: the subsystems need activity and
	 * packageName first, dataManager must exist before the version code, the brand lookup and
	 * loadUuid use it, and the touch slots are sized from config.maxTouches before any input is
	 * handled.
	 */
	public void init(Class mainClass, Activity hostActivity) {
		DebugLog.log("aaa");
		this.sdkVersion = Build.VERSION.SDK_INT;
		this.activity = hostActivity;
		if(this.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			// hardware acceleration
			this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		this.packageName = this.activity.getPackageName();
		this.isKorean = false;
		this.isJapanese = false;
		String language = this.activity.getResources().getConfiguration().locale.getLanguage();
		if(language.equals("ja")) {
			this.isJapanese = true;
		} else if(language.equals("ko")) {
			this.isKorean = true;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		this.density = metrics.density;
		// Equal design sizes count as portrait.
		if(this.config.designWidth > this.config.designHeight) {
			this.isLandscape = true;
		} else {
			this.isPortrait = true;
		}

		if(this.config.amazonStore) {
			this.storeUrl = "amzn://apps/android?p=";
		} else {
			this.storeUrl = "market://details?id=";
		}

		this.billingManager = null;
		this.collision = new Collision();
		this.dataManager = new AppHelper(this);
		this.viewport = new TextRenderer(this);
		this.rankCard = new RankCardRenderer(this.config);
		this.adManager = new AdManager();
		this.soundManager = new SoundManager();
		this.opAdPanel = new OpAdPanel();
		this.gameLogic.attach(this);
		this.rankCard.attach(this);
		this.soundManager.initialize(this);
		this.adManager.init(this);
		this.opAdPanel.attachHost(this);
		this.gameClass = mainClass;

		try {
			PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_META_DATA);
			if(packageInfo != null) {
				// versionCode is stored only when the package lookup succeeds; a failed lookup is
				// ignored.
				this.dataManager.saveInt("versionCode", packageInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException exception) {
		}

		// useHalfSize becomes 1 on screens with density 1 or lower, but it becomes 2 whenever
		// findBrandIndex returns -1, which overrides the first case.
		if(this.density <= 1.0F) {
			this.viewport.useHalfSize = 1;
		}

		if(this.dataManager.findBrandIndex(this.packageName) == -1) {
			this.viewport.useHalfSize = 2;
		}

		this.rootLayout = new FrameLayout(this.activity);
		this.rootLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
		this.activity.setContentView(this.rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.renderer = new GameRenderer();
		this.renderer.setGame(this);
		this.glView = new GameSurfaceView(this, this.activity);
		this.glView.setRenderer(this.renderer);
		this.rootLayout.addView(this.glView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		this.touchOverlay = new TitleUpperView(this);
		// keep the screen on
		this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// While this activity is in front, the hardware volume keys adjust the music stream.
		this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.touchPaths = new TouchPath[this.config.maxTouches];
		this.pathLengths = new int[this.config.maxTouches];

		for(int index = 0; index < this.config.maxTouches; ++index) {
			this.touchPaths[index] = new TouchPath();
			this.pathLengths[index] = 0;
		}

		pendingTouches.clear();
		this.loadUuid();
		this.isActive = true;
		this.dataManager.decodeCharTable();
		// Records whether one given package is installed and whether one given URL scheme can be
		// opened.
		ArrayList linePackages = this.dataManager.findInstalledPackages("jp.naver.line.android", false);
		if(linePackages.size() > 0) {
			this.isLineInstalled = true;
		}

		if(this.dataManager.canHandleIntent("kakaolink://sendurl")) {
			this.isKakaoInstalled = true;
		}

		AdRequestController controller = new AdRequestController(this);
		controller.requestOtherValue();
	}

	/**
	 * Dispatches one queued TouchEvent. The ad panel sees it first, and while its pointerDown is
	 * set nothing else does; the flag clears on an up event with a single pointer. The rank card
	 * then gets the same chance through touchCaptured. Otherwise the event updates the per-pointer
	 * paths and buttons and calls the matching gameLogic touch method. An event whose pointer
	 * index is not below config.maxTouches is ignored.
	 */
	public void handleTouchPath(TouchEvent touchEvent) {
		int action = touchEvent.action;
		int count = touchEvent.pointerCount;
		// The index sits in the action's second byte: a pointer-down for index 2 has action
		// 0x0205, which gives 2.
		int pointer = (MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		if(pointer < this.config.maxTouches) {
			this.opAdPanel.onTouchEvent(touchEvent);
			if(this.opAdPanel.pointerDown) {
				if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && count == 1) {
					this.opAdPanel.pointerDown = false;
				}
			} else {
				this.rankCard.onTouchEvent(touchEvent);
				if(this.rankCard.touchCaptured) {
					if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && count == 1) {
						this.rankCard.touchCaptured = false;
					}
				} else {
					PointF point;
					switch(action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						// ACTION_DOWN leaves the switch so that its first point is recorded below
						// with phase 0.
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						point = (PointF)touchEvent.points.get(pointer);
						if(point != null) {
							this.markTouchedButtons(2, (int)point.posX, (int)point.posY);
							this.gameLogic.onTouchUp(pointer, (int)point.posX, (int)point.posY);

							// move the later paths down over the released one and clear the last slot
							int slot;
							// With maxTouches 3 and pointer 0, slot 0 takes a copy of slot 1 and
							// slot 1 a copy of slot 2, then slot 2 is cleared.
							for(slot = pointer; slot < this.config.maxTouches - 1; ++slot) {
								this.touchPaths[slot] = new TouchPath(this.touchPaths[slot + 1]);
								this.pathLengths[slot] = this.pathLengths[slot + 1];
							}

							// The slot before this one received a new list, so clearing this one
							// does not empty it.
							this.touchPaths[slot].clear();
							this.pathLengths[slot] = 0;
						}
						return;
					case MotionEvent.ACTION_MOVE:
						// Each pointer appends to its own slot, so slot i must match pointer index
						// i; the shifting in the up and pointer-down cases keeps that true.
						for(int index = 0; index < count && index < this.config.maxTouches; ++index) {
							point = (PointF)touchEvent.points.get(index);
							if(point == null) {
								return;
							}

							this.touchPaths[index].add(new PointI(point.posX, point.posY));
							this.pathLengths[index] += 1;
							this.markTouchedButtons(1, (int)point.posX, (int)point.posY);
							this.gameLogic.onTouchMove(index, (int)point.posX, (int)point.posY);
						}
						return;
					// Example with maxTouches 3 and pointer 1: slot 2 takes a copy of slot 1, slot
					// 1 is cleared for the new pointer, and whatever slot 2 held before is
					// dropped.
					case MotionEvent.ACTION_POINTER_DOWN:
						// move the later paths up to make room for the new pointer
						for(int slot = this.config.maxTouches - 2; slot >= pointer; --slot) {
							this.touchPaths[slot + 1] = new TouchPath(this.touchPaths[slot]);
							this.pathLengths[slot + 1] = this.pathLengths[slot];
						}

						// Slot pointer + 1 keeps its points because it received a new list.
						this.touchPaths[pointer].clear();
						this.pathLengths[pointer] = 0;
						break;
					default:
						// Other actions, such as cancel, change no paths.
						return;
					}

					// Reached only for ACTION_DOWN and ACTION_POINTER_DOWN: the new pointer's
					// first point starts its path with phase 0 and goes to gameLogic.onTouch.
					point = (PointF)touchEvent.points.get(pointer);
					if(point != null) {
						this.touchPaths[pointer].add(new PointI(point.posX, point.posY));
						this.pathLengths[pointer] += 1;
						this.markTouchedButtons(0, (int)point.posX, (int)point.posY);
						this.gameLogic.onTouch(pointer, (int)point.posX, (int)point.posY);
					}
				}
			}
		}
	}

	/**
	 * Only regaining focus while inactive has an effect, so sound resumes once; losing focus
	 * changes nothing here.
	 */
	public void onFocusChanged(boolean hasFocus) {
		DebugLog.log("@@@@@ onWindowFocusChanged @@@@@");
		if(hasFocus) {
			if(!this.isActive) {
				this.isActive = true;
				if(this.soundManager != null) {
					this.soundManager.resume();
				}
			}
		}
	}

	/**
	 * Back is consumed in priority order: gameLogic.inputEnabled sets exitPending, an open shop
	 * gets a close request, the ad manager may take it, and otherwise sound pauses and a localized
	 * exit prompt is shown on the UI thread. Returns true for every back press and false for any
	 * other key.
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(this.gameLogic.inputEnabled) {
				this.gameLogic.exitPending = true;
				handled = true;
			} else if(this.gameLogic.shopOpen) {
				this.gameLogic.shopCloseRequested = true;
				handled = true;
			} else if(this.adManager != null && this.adManager.handleBackAd()) {
				handled = true;
			} else {
				if(this.soundManager != null) {
					this.soundManager.pause();
				}

				// The exit dialog's cancel and No handlers set this back to true.
				this.isActive = false;
				String message = "Do you want to close this game?";
				if(this.isJapanese) {
					message = "アプリを終了しますか？";
				} else if(this.isKorean) {
					message = "어플을 종료합니까?";
				}

				this.activity.runOnUiThread(new ExitDialogTask(this, message));
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Toggles BGM (id 0) or sound effects (id 1) and refreshes the icon from the new state; any
	 * other id returns false so that the caller can handle it.
	 */
	public boolean onVolumeMenuSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		case 0:
			this.soundManager.setEnabled(0, !this.soundManager.bgmEnabled);
			item.setIcon(this.soundManager.bgmEnabled?android.R.drawable.ic_lock_silent_mode_off:android.R.drawable.ic_lock_silent_mode);
			break;
		case 1:
			this.soundManager.setEnabled(1, !this.soundManager.seEnabled);
			item.setIcon(!this.soundManager.seEnabled?android.R.drawable.ic_lock_silent_mode:android.R.drawable.ic_lock_silent_mode_off);
			break;
		default:
			handled = false;
		}

		return handled;
	}

	public Menu prepareMenu(Menu menu) {
		return menu;
	}

	/**
	 * The language flags are recomputed as in init, so a locale change made while stopped is
	 * picked up. gameLogic.onActivityStart runs last, after billing, ads, stats and boot time are
	 * handled and isActive and isStopped are reset.
	 */
	public void onStart() {
		DebugLog.log("@@@@@ onStart @@@@@");
		String language = this.activity.getResources().getConfiguration().locale.getLanguage();
		this.isKorean = false;
		this.isJapanese = false;
		if(language.equals("ja")) {
			this.isJapanese = true;
		} else if(this.activity.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			this.isKorean = true;
		}

		if(this.billingManager != null) {
			this.billingManager.onStart();
		}

		if(this.adManager != null) {
			this.adManager.onStartResume();
		}

		this.sendLaunchStats();
		this.dataManager.recordBootTime();
		this.isActive = true;
		this.isStopped = false;
		this.gameLogic.onActivityStart();
	}

	/**
	 * GLSurfaceView needs onResume and onPause forwarded from the activity so that it can restart
	 * and pause its render thread.
	 */
	public void onResume() {
		DebugLog.log("@@@@@ onResume @@@@@");
		this.glView.onResume();
		if(this.adManager != null) {
			this.adManager.onResumeLoad();
		}

	}

	/**
	 * Because isActive is already false after this, the sound pause in onStop is skipped.
	 */
	public void onPause() {
		DebugLog.log("@@@@@ onPause @@@@@");
		this.glView.onPause();
		this.isActive = false;
		if(this.soundManager != null) {
			this.soundManager.pause();
		}

		if(this.adManager != null) {
			this.adManager.onStopPause();
		}

	}

	public void onStop() {
		DebugLog.log("@@@@@ onStop @@@@@");
		if(this.isActive) {
			this.isActive = false;
			if(this.soundManager != null) {
				this.soundManager.pause();
			}
		}

		if(this.billingManager != null) {
			this.billingManager.onStop();
		}

		if(this.adManager != null) {
			this.adManager.adPaused = true;
			this.adManager.stopBanners();
		}

		this.dataManager.updateAdState();
		this.gameLogic.onActivityStop();
		// An exit prompt still open at stop time is dismissed; the field keeps its reference.
		if(this.exitDialog != null) {
			this.exitDialog.dismiss();
		}

		this.dataManager.hideLoading();
		this.isStopped = true;
	}

	/**
	 * Releases ads, billing and sound, each only if it exists; init sets billingManager to null.
	 */
	public void onDestroy() {
		DebugLog.log("@@@@@ onDestroy @@@@@");
		if(this.adManager != null) {
			this.adManager.onDestroyAds();
		}

		if(this.billingManager != null) {
			this.billingManager.onDestroy();
		}

		if(this.soundManager != null) {
			this.soundManager.release();
		}

	}
}
