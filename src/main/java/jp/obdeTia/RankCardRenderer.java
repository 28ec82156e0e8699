/*
 * Keeps one rank card per game mode: it turns a finished run's hits and total into a rank bracket,
 * and draws, saves and shows the matching card. The host calls attach first, then setCardResult,
 * which only marks a result as pending. The next update does the ranking through saveCardScore,
 * which writes the card image and starts the reveal. The field phase drives the rest: -1 shows the
 * grid of small cards, 1 plays the reveal, 2 flies the card back to its slot, and 3 shows a card
 * the player tapped. onTouchEvent only records the tap, and update acts on it and then clears it.
 */
package jp.obdeTia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.OutputStream;

public class RankCardRenderer {
	// atlas rectangles {x, y, w, h}: [0] card face, [6] spark, [7] light beam
	final static int[][] cardRects = {
		{1,1,494,317},
		{},
		{},
		{},
		{},
		{},
		{1,388,70,68},
		{1,319,489,68},
	};
	
	/**
	 * Static, so every instance shares it. draw sets it to 0.5 for the caption and then, when
	 * isLineInstalled is set, to 3/9 or 3.5/9 of the screen width for the first share button.
	 */
	protected static float layoutAdjust;
	/**
	 * Each slot holds a rank from 0 to 6, or -1 when no card has been earned; the thumbnail,
	 * hit-test and share code all skip or index by this value.
	 */
	public int[] cardRankLevels;
	int[] cardHits;
	long[] resultScores;
	int[] cardTotals;


	/**
	 * Scratch buffer holding four corners as x,y pairs in the order (left,top), (left,bottom),
	 * (right,bottom), (right,top); it is refilled before every rotated draw.
	 */
	float[] quad = new float[8];
	public Texture[] cardTextures;
	Texture bgTexture = null;
    Dimensions[] confetti;
    Metrics[] sparks;
    /**
     * Per card: x and y of the thumbnail centre, then a rotation in degrees that rotatePoints uses
     * after converting it to radians.
     */
    float[][] cardPositions;
    /**
     * Frame counter, reset to 0 whenever the reveal, fly-back or enlarged view starts, so every
     * timing check counts frames from that change.
     */
    int count;
    int phase = -1;
    /**
     * Index of the card from the latest result, or -1; it stays set through phases 1 and 2 and is
     * cleared once the fly-back ends.
     */
    int resultCard = -1;
    /**
     * Index of a thumbnail the player tapped while phase was -1, shown enlarged until closeCard
     * resets it.
     */
    int selectedIndex = -1;
    boolean touched = false;
    boolean touchCaptured = false;
    int downPointerCount = 0;
    PointF touchPoint = new PointF(0,0);
    private GameManager host;
    private GameSettings config;
    AppHelper storage;
	private TextRenderer drawer;
	GameScreen gameScreen;
    /**
     * Gate for both update and draw; setCardPosition, setCardResult and setNeedsRedraw change it.
     */
    boolean canDraw = false;
    boolean resultPending = false;
    int pendingRankId = -1;

    /**
     * Sizes every per-card array from cardCount. Spark and confetti slots are only allocated here;
     * their objects are created in saveCardScore before phase 1 draws them.
     */
    public RankCardRenderer(GameSettings settings) {
		int capacity = settings.cardCount;
		cardTextures = new Texture[capacity];
		cardPositions = new float[capacity][3];
		cardRankLevels   = new int[capacity];
		cardHits    = new int[capacity];
		resultScores = new long[capacity];
		cardTotals  = new int[capacity];
		sparks = new Metrics[10];
		confetti = new Dimensions[30];
	}

	private Bitmap createCardImage(long resultScore, int cardRankLevel, int cardIndex) {
		// Producing any card sets the tips counter to -1 and stores it, so the missed-rank tip in
		// update no longer shows a dialog. This also happens when refreshTextures rebuilds
		// existing cards.
		if (gameScreen.rankCardAlertStat >= 0) {
			gameScreen.rankCardAlertStat = -1;
			storage.putPrefInt("game_count", "rankCardDiscAlertStat", -1);
		}
		Paint paint;
		Canvas canvas;
		Bitmap card;
		Bitmap base;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		int sampleSize = 1;
		// With useHalfSize 1 the decoder samples by 2, so every atlas rectangle and text position
		// below is halved as well. The 494x317 face becomes 247x158 through integer division.
		if (drawer.useHalfSize > 0) {
			sampleSize = 2 * drawer.useHalfSize;
			options.inSampleSize = sampleSize;
		}
		
		Context context = host.activity.getApplicationContext();
		
		// Each rank has its own drawable, found by name at run time; rank 3, for example, looks up
		// "r003".
		int resId = context.getResources().getIdentifier("r00"+cardRankLevel, "drawable", context.getPackageName());
		base = BitmapFactory.decodeResource(context.getResources(), resId, options);
		int x0 = cardRects[0][0] / sampleSize;
		int y0 = cardRects[0][1] / sampleSize;
		int w = cardRects[0][2] / sampleSize;
		int h = cardRects[0][3] / sampleSize;
		card = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(card);
		// Copies only the card-face region of the rank atlas into a fresh ARGB bitmap, which the
		// caller then owns.
		canvas.drawBitmap(base, new Rect(x0, y0, x0+w, y0+h), new Rect(0,0,w,h), null);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		paint.setARGB(255,255,0,0);
		// Integer division happens before the float conversion, so a sample size of 2 gives 10,
		// not 10.0 from 20.0/2.
		float titleSize = 20 / sampleSize;
		// The same paint size applies to all three lines: the bracketed title, the player name
		// (with a fixed fallback when it is empty), and the mode name with the score.
		String [] lines = { "[" + ( GameManager.isJapanese ?  config.titleJp : config.titleEn ) + "]", "Name：" + (host.userName.equals("") ? (GameManager.isJapanese ? "ななしさん" : "No Name" ) : host.userName ), config.modeNames[cardIndex] + " mode："+resultScore};
        // Only widthJp is checked, even when the English width is used; a zero value skips fitting
        // and uses size 16 times the viewport scale.
        if ( config.widthJp != 0 ) {
            // grow, then shrink the title until it just fits the available width
            do {
                paint.setTextSize(titleSize * drawer.scale);
                float maxWidth = GameManager.isJapanese ?  config.widthJp / sampleSize : config.widthEn / sampleSize ;
                if (paint.measureText(lines[0]) >= maxWidth) break;
                else titleSize += 0.5f;
            } while(true);
            // The first loop stops once the title is at least as wide as the limit. This loop then
            // steps back in 0.5 steps until it fits, so the result is the largest half-step size
            // not wider than the limit.
            do {
                paint.setTextSize(titleSize * drawer.scale);
                float maxWidth = GameManager.isJapanese ?  config.widthJp / sampleSize : config.widthEn / sampleSize;
                if (paint.measureText(lines[0]) <= maxWidth) break;
                else titleSize -= 0.5f;
            } while(true);
        } else { paint.setTextSize(16* drawer.scale); DebugLog.log("GKcardFontLengthJP   ", paint.measureText("[" + config.titleJp + "]"), paint.measureText("[" + config.titleEn + "]")); }
		// Measured at the fitted size, so the score line can be right-aligned so that it ends at x
		// 470.
		float width = paint.measureText(lines[2]);
		float textHeight = paint.descent() - paint.ascent();
		// Top-left anchors for the three lines; the third ends 470 across and 310 down on the
		// full-size card, minus its own width and height.
		PointF[] points = {
				GameManager.createVector(154/sampleSize,170/sampleSize),
				GameManager.createVector(164/sampleSize,220/sampleSize),
				GameManager.createVector(470/sampleSize-width,310/sampleSize-textHeight),
				};
		// Rows are indexed by rank and columns by line; a 1 swaps the light and dark colours, so
		// rank 4 and rank 6 use dark shadows on every line, and rank 5 only on the score line.
		int[][] glossFlags = { {0,0,0}, {0,0,0}, {0,0,0}, {0,0,0}, {1,1,1}, {0,0,1}, {1,1,1} };
		// Eight half-pixel offsets around the centre plus the centre itself, used to draw an
		// outline for rank 6.
		int[][] outline = { {-1,-1}, {-1,1}, {1,-1}, {1,1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0},};
		
		for (int i=0; i<3; i++) {
			for (int j=0; j < outline.length && cardRankLevel == 6; j++) {
				if (glossFlags[cardRankLevel][i] == 0) { paint.setARGB(153,255,0,0);  }
				else { paint.setARGB(255, 0,0,0); }
				// Adding -ascent moves the baseline down, so each anchor point marks the top of
				// the text rather than its baseline.
				canvas.drawText(lines[i], points[i].posX + outline[j][0] * 0.5f, points[i].posY + outline[j][1] * 0.5f + (int)-(paint.ascent()), paint);
			}
			if (glossFlags[cardRankLevel][i] == 0) { if ( cardRankLevel != 6) paint.setARGB(255, 255,255,255);  else paint.setARGB(255, 255, 0, 0); }
			else { if ( cardRankLevel != 6) paint.setARGB(255, 0,0,0); else  paint.setARGB(255, 0,0,0); }
			// The shadow is drawn one pixel down and right of the face; drawing the face after it
			// keeps the face on top.
			canvas.drawText(lines[i], points[i].posX + 1 , points[i].posY + 1 + (int)-(paint.ascent()), paint);
			if (glossFlags[cardRankLevel][i] == 0) { if ( cardRankLevel != 6) paint.setARGB(255, 0,0,0); else  paint.setARGB(255, 255,255,0); }
			else { if ( cardRankLevel != 6) paint.setARGB(255, 255,255,255); else paint.setARGB(255, 255,255,255); }
			canvas.drawText(lines[i], points[i].posX , points[i].posY + (int)-(paint.ascent()), paint);
		}
		// Only the copied card is returned; the full atlas bitmap is recycled at once, so it must
		// not be used after this line.
		if (base != null) { base.recycle(); base = null;	}
		
		return card;
	}
	
	/**
	 * Writes the card as a lossless PNG named after the card and records in preferences that the
	 * file exists, so the image-share path in update can skip regenerating it. On an IOException
	 * it only prints the trace, and the flag stays unset.
	 */
	private void saveCardBitmap(String fileName, Bitmap bitmap) {
	    try (OutputStream fos = host.activity.getApplicationContext().openFileOutput( fileName + ".png", Context.MODE_WORLD_READABLE)) {
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	        fos.flush();
	        storage.putPrefInt("cardBitmap_MODE_WORLD_READABLE", fileName, 1);
	        DebugLog.log("cardBitmap_MODE_WORLD_READABLE", fileName);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Returns true only when the new result earns a rank that beats what is stored. In that case
	 * it also stores the rank and score, prepares the reveal state, builds and saves the image,
	 * and replaces the texture.
	 */
	private boolean saveCardScore(int totalHit, int totalTarget, long resultScore, int i) {
		boolean ret = false;
		// In dev mode the ratio is forced to 1 in 10000, which is 0.01%, so rank 6 is always
		// reached.
		if (GameSettings.devMode) { totalTarget = 10000; totalHit = 1; }
        int cardRank = -1;
        // A zero or negative count returns false before any division, so the percentage is never
        // computed from a zero total.
        if (totalHit <= 0 || totalTarget <= 0) return ret;
        float percent = 100.0f * totalHit / totalTarget;
        // top-percent brackets; the matching bracket index is the card rank
        float[] brackets = { 50.0f, 30.0f, 15.0f, 10.0f, 5.0f, 1.0f, 0.1f, 0.0f, };
        // Looks for the first bracket with next < percent <= current. For 12 hits out of 100,
        // percent is 12.0, so j=2 (15 >= 12 > 10) gives rank 2. Any percent above 50 matches
        // nothing and stays -1.
        for (int j=0; j < brackets.length - 1 ; j++) {
	        if (percent <= brackets[j] && brackets[j+1] < percent) {
	        	cardRank = j;
	        	j = brackets.length;
	        }
        }
        if (cardRank < 0) return ret;
	        
	    if (cardRank > 6) cardRank = 6;
	    Number stored;
	    stored = storage.readNumberFile("rcR"+i);
	    // A stored rank higher than the new one keeps the old card; an equal rank goes on to the
	    // score check.
	    if (stored != null && stored.intValue() > cardRank) {
	        System.out.println("cardRank cardRank "+stored.intValue());
	    	if (false == GameSettings.devMode) return ret;
	    }

		stored = storage.readNumberFile("rcS"+i);
	    // An equal or lower score than the stored one is also rejected, so a card is only
	    // rewritten when the score improves.
	    if (stored != null && stored.intValue() >= resultScore) {
	        System.out.println("cardRank cardRank "+stored.intValue());
	    	if (false == GameSettings.devMode) return ret;
	    }

	    storage.saveInt("rcR"+i, cardRank);
	    // The int file is capped at Integer.MAX_VALUE. Scores above one billion are also stored as
	    // text, so loadCard gets back the full long: 3000000000 is stored as 2147483647 in the int
	    // file and as "3000000000" in the text file.
	    storage.saveInt("rcS"+i, (int)Math.min(resultScore, Integer.MAX_VALUE));
	    if (resultScore > 1000000000) {
	        storage.saveString("rcS"+i+"_string", ""+resultScore);
	    }
        count = 0;
        cardRankLevels[i] = cardRank;
        phase = 1;

        // All ten spark slots start inactive with frame -1; update fills a free slot at the spawn
        // interval.
        for (int j=0; j < sparks.length; j++) {
            sparks[j] = new Metrics();
            sparks[j].frame = -1;
        }
    
        // Each confetti ray gets a random spin speed, a spin direction of plus or minus one, a
        // start angle, a base alpha, and a length and width fraction of the light-beam rectangle.
        for (int j=0; j < confetti.length; j++) {
            confetti[j] = new Dimensions();
            confetti[j].speed = storage.randomBelow(10);
            confetti[j].direction = 1 - 2 * storage.randomBelow(2);
            confetti[j].angle = 0 + storage.randomBelow(360);
            confetti[j].alpha = 20 + storage.randomBelow(65);
            confetti[j].length = (60 + storage.randomBelow(20)) / 100f;
            confetti[j].width = (30 + storage.randomBelow(100)) / 100f;
        }
            // The image is built for resultCard, not for the parameter i; update passes resultCard
            // as i, so the two agree on that path.
            Bitmap scoreCardImage = createCardImage(resultScores[resultCard], cardRankLevels[resultCard], resultCard);
	        Context context = host.activity.getApplicationContext();
	        // The shared atlas that holds the beam, spark and glow regions is loaded only once;
	        // closeCard deletes it, and a later reveal loads it again.
	        if (bgTexture == null) {
	        	bgTexture = new Texture(drawer, context, "r000");
	        }
	        String fileName = "gkc"+resultCard;
	        saveCardBitmap(fileName, scoreCardImage);
	        // Deleting the old texture before replacing it frees its GPU memory, which reassigning
	        // the slot alone would not.
	        if (cardTextures[resultCard] != null) cardTextures[resultCard].delete();
	        cardTextures[resultCard] = new Texture(drawer, scoreCardImage);

	        host.adManager.setCardShown(true);

            // A sound queued through queueRankEvent plays only for a successful new rank; it stays
            // queued after playing.
            if (pendingRankId != -1) {
                host.soundManager.play(pendingRankId);
            }

	    return true;
	}

	public void setCardPosition(int i, float x, float y, float z) {
		cardPositions[i][0] = x;
		cardPositions[i][1] = y;
		cardPositions[i][2] = z;
		// Any position change enables drawing, so thumbnails appear once their slots are placed.
		canDraw = true;
	}
	/**
	 * Only stores the raw result and sets resultPending. Ranking, saving and the reveal happen in
	 * the next update. The ng parameter is not read here.
	 */
	public void setCardResult(int hits, int total, long resultScore, int cardIndex, boolean ng) {
		resultCard = cardIndex;
		cardHits[resultCard] = hits;
		resultScores[resultCard] = resultScore;
		cardTotals[resultCard] = total;
		canDraw = true;
		resultPending = true;
	
	}
	/**
	 * Preloads the sound and remembers its id so that saveCardScore can play it later.
	 */
	public void queueRankEvent(String eventKey, int asset) {
		host.soundManager.loadSe(eventKey, asset);
		pendingRankId = asset;
	}
    /**
     * Must run before update, draw, reset or any result method, because they all use the
     * references set here.
     */
    public void attach(GameManager host) {
        this.host = host;
        config = this.host.config;
        storage = this.host.dataManager;
        drawer = this.host.viewport;
        gameScreen = this.host.gameLogic;
    }
	public void onTouchEvent(TouchEvent event) {
        int pointer,pointerCount;
        PointF point;
        pointer = event.action;
        pointerCount = event.pointerCount;
        // upper byte of the action holds the pointer index
        pointer = ( MotionEvent.ACTION_POINTER_INDEX_MASK & pointer ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Indices at or beyond the configured limit are ignored, so extra fingers never overwrite
        // touchPoint.
        if ( pointer < config.maxTouches ) {
            switch ( event.action & MotionEvent.ACTION_MASK ) {
                case MotionEvent.ACTION_DOWN :
                case MotionEvent.ACTION_POINTER_DOWN :
                    point = (PointF)event.points.get(pointer);
                    // Copied field by field into the one reused point, so update reads the latest
                    // press position.
                    touchPoint.posX = point.posX;
                    touchPoint.posY = point.posY;
                    touched = true;
                    // While a card is being revealed or flying back (phase 1 or 2), the pointer
                    // count is kept and the tap is flagged as captured.
                    if (phase > 0) {
                    	downPointerCount = pointerCount;
                        touchCaptured = true;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_POINTER_UP :
                    point = (PointF)event.points.get(pointer);
                    break;
            }
        }
	}
	public void setNeedsRedraw(boolean needsRedraw) {
		canDraw = needsRedraw;
	}
    
	/**
	 * Clears the texture references without deleting them, reloads every card from storage, and
	 * then rebuilds the textures.
	 */
	public void reset() {
    	for (int i=0; i < cardTextures.length; i++) {
    		cardTextures[i] = null;
    		loadCard(i);
    	}
        refreshTextures();
    }

	/**
	 * After a fresh result it starts the fly-back (phase 2). After an enlarged thumbnail it
	 * returns straight to the grid. Either way it drops the pending tap and frees the shared
	 * atlas.
	 */
	public void closeCard() {
	    count = 0;
	    if(host.adManager.overlayVisible)
	    	host.adManager.hideOverlay();
	    if (resultCard >= 0) {
	    	phase = 2;
	    } else {
	    	phase = -1;
	    	selectedIndex = -1;
	    }
	    touched = false;
	    if (bgTexture != null) bgTexture.delete();
	    bgTexture = null;
	    host.soundManager.play(gameScreen.clickSoundId);
	}
	/**
	 * Runs once per frame. It resolves a pending result, advances count, then handles taps and
	 * animation for the current phase. It ends by clearing touched, so each tap is handled in only
	 * one frame.
	 */
	public void update() {
		if (canDraw) {
			if (resultPending) {
				// On failure every result slot for that card is set back to -1, so loadCard's
				// valid-card check and draw treat it as empty.
				if (!saveCardScore(cardHits[resultCard], cardTotals[resultCard], resultScores[resultCard], resultCard)) {
					cardHits[resultCard] = -1;
					resultScores[resultCard] = -1;
					cardTotals[resultCard] = -1;
					resultCard = -1;
					if(host.adManager.overlayVisible) host.adManager.hideOverlay();
					host.adManager.onRankCardMissed();
					
					String title = "TIPS";
					String message = "If you Just Top Ranking 50% Over \nyou will be get the RANK CARD!!";
					String closeLabel = "close"; String neverLabel = "no more show";
					if (GameManager.isJapanese) {
						title = "お知らせ";
						message = "ランキング TOP 50％ 以上で\nいろんなランクカードがもらえるよ!\n\nランク上位で目指せッ\n豪華フェニックスカード!!";
						closeLabel = "閉じる"; neverLabel = "もう表示しない";
					}
					
					// A negative counter only continues the game flow. At 0 it shows a plain
					// dialog; at 5, 10 and so on, a box with a never-show option; otherwise it
					// continues. For example, counter 0 shows the dialog and becomes 1, and misses
					// 1 to 4 then continue silently.
					if (gameScreen.rankCardAlertStat < 0) { host.adManager.continueAfterResult(); }
					else if ( gameScreen.rankCardAlertStat == 0 ) { storage.showDialogMessage(title,message); }
					else if (( gameScreen.rankCardAlertStat % 5 ) == 0) { storage.showMessageBox( new DiscAlertAction(this, title,message,closeLabel,neverLabel,null) );}
					else { host.adManager.continueAfterResult(); }
					
					// The counter is advanced and stored only while it is not negative, so once
					// set to -1 it stays there.
					if (gameScreen.rankCardAlertStat >= 0) {
						storage.putPrefInt("game_count", "rankCardDiscAlertStat", ++gameScreen.rankCardAlertStat);
					}
				}
				resultPending = false;
			}

			// Cards and buttons sit 30 units above centre in landscape and 50 units in portrait;
			// the same offset is used in draw so hit boxes line up with the drawn buttons.
			int offsetY = host.isLandscape ? -30 : -50;
			count++;
		    
		    // An enlarged thumbnail takes priority over a running reveal when choosing which card
		    // the buttons act on.
		    if (selectedIndex >= 0 || (resultCard >= 0 && phase == 1)) {
		    	int card;
		    	if (selectedIndex >= 0) card = selectedIndex;
		    	else card = resultCard;
		    	int rank = cardRankLevels[card];
		    	
		    	// Taps during the first seven frames after the card opens are ignored, so buttons
		    	// only respond once the card has been shown for a moment.
		    	if (count > 7 && touched) {
		    		// Buttons are drawn at half their atlas size. With the isLineInstalled flag
		    		// set, the first button moves from the centre to 3/9 of the width (3.5/9 in
		    		// landscape), matching layoutAdjust in draw.
		    		int tweetX = GameManager.gameWidth / 2 - GameScreen.buttonRects[0][2] / 4;
		    		int tweetY = GameManager.gameHeight / 2 + cardRects[0][3] / 4 + 10 + offsetY;
		    		if (host.isLineInstalled) tweetX = (int)(GameManager.gameWidth * ( host.isLandscape ? 3.5f : 3.0f ) / 9f - GameScreen.buttonRects[0][2] / 4);
		    		int tweetW = GameScreen.buttonRects[0][2] / 2;
		    		int tweetH = GameScreen.buttonRects[0][3] / 2;
		    		if (tweetX <= touchPoint.posX && touchPoint.posX <= tweetX + tweetW&& tweetY <= touchPoint.posY && touchPoint.posY <= tweetY + tweetH) {
		    			buildShareText(card);
		    		}

            		int lineX = (int)(GameManager.gameWidth * ( host.isLandscape ? 5.5f : 6.0f ) / 9f - GameScreen.buttonRects[6][2] / 4);
		    		int lineY = GameManager.gameHeight / 2 + cardRects[0][3] / 4 + 10 + offsetY;
		    		int lineW = GameScreen.buttonRects[6][2] / 2;
		    		int lineH = GameScreen.buttonRects[6][3] / 2;
		    		if (host.isLineInstalled && (lineX <= touchPoint.posX && touchPoint.posX <= lineX + lineW && lineY <= touchPoint.posY && touchPoint.posY <= lineY + lineH)) {
                        Bitmap bitmap;
                        DebugLog.log("cardBitmap_MODE_WORLD_READABLE", storage.readPrefInt("cardBitmap_MODE_WORLD_READABLE", "gkc"+card, 0));
                        // If the saved-image flag is missing, the card is rendered and saved again
                        // before sharing, so shareImage always has a file to read.
                        if (storage.readPrefInt("cardBitmap_MODE_WORLD_READABLE", "gkc"+card, 0) != 1) {
                            bitmap = createCardImage(resultScores[card], cardRankLevels[card], card);
                            saveCardBitmap("gkc"+card, bitmap);
                        }
                        storage.shareImage("gkc" + card);
		    		}

		    		// The close button sits at the top-right corner of the half-size card, 10
		    		// units inside its right edge.
		    		int closeX = GameManager.gameWidth / 2 + cardRects[0][2] / 4 - 10;
		    		int closeY = offsetY + (GameManager.gameHeight / 2 - cardRects[0][3] / 4 - GameScreen.buttonRects[2][3] / 2);
		    		int closeW = GameScreen.buttonRects[2][2] / 2;
		    		int closeH = GameScreen.buttonRects[2][3] / 2;
		    		if (closeX <= touchPoint.posX && touchPoint.posX <= closeX + closeW && closeY <= touchPoint.posY && touchPoint.posY <= closeY + closeH) {
		    			closeCard();
		    		}
		    	}
		    } else if (phase < 0) {
		    	if (touched) {
		    		selectedIndex = -1;
		    		for (int i=0; i < cardTextures.length; i++) {
		    			if ( cardRankLevels[i] < 0 ) continue;
		    			// Compares squared distances to avoid a square root; a tap counts when it
		    			// is under 30 units from a thumbnail centre, and the first match in index
		    			// order wins.
		    			float dist2 = (cardPositions[i][0] - touchPoint.posX) * (cardPositions[i][0] - touchPoint.posX) + (cardPositions[i][1] - touchPoint.posY) * (cardPositions[i][1] - touchPoint.posY);
		    			if (dist2 < 30*30) {
		    				host.soundManager.play(gameScreen.clickSoundId);
		    				selectedIndex = i;
		    		    	count = 0;
		    		    	// Phase 3 has no branch of its own; the selectedIndex check at the top
		    		    	// of this method handles it.
		    		    	phase = 3;
		                    host.adManager.setCardShown(true);
		                    if (host.touchOverlay.isShowing()) {
		                    	storage.refreshUi();
		                    }
		    				break;
		    			}
		    		}
		    	}
		    }
		    if (resultCard >= 0) {
                if (phase <= 1) {
                    // Higher ranks spawn sparks more often: the interval is 10 - rank/2 in integer
                    // division, so 10 frames for rank 0 or 1, and 7 for rank 6. At most one
                    // inactive slot is filled each time.
                    if (count % (10 - (cardRankLevels[resultCard]) / 2 ) == 0) {
                        for (int c=0; c < sparks.length; c++) {
                            if (sparks[c].frame == -1) {
                                sparks[c].frame = 0;
                                // The spark lands anywhere within a box 1.2 times the half-size
                                // card, centred on the screen.
                                sparks[c].x = GameManager.gameWidth / 2 + cardRects[0][2] * 1.2f / 4 - storage.randomBelow(cardRects[0][2] * 1.2f / 2);
                                sparks[c].y = GameManager.gameHeight / 2 + cardRects[0][3] * 1.2f / 4 - storage.randomBelow(cardRects[0][3] * 1.2f / 2);
                                // Scale is a percentage that starts at 100 and widens with rank,
                                // and the colour index runs from 0 up to the rank. This keeps it
                                // inside the seven-entry colour table in draw.
                                sparks[c].scale = storage.randomBelow(cardRankLevels[resultCard]*20 + 50) + 100;
                                sparks[c].colorIndex = storage.randomBelow(cardRankLevels[resultCard]+1);
                                break;
                            }
                        }
                    }
                    for (int c=0; c < confetti.length; c++) {
                        confetti[c].angle += (confetti[c].speed * confetti[c].direction * 0.01f);
                    }
                    for (int c=0; c < sparks.length; c++) {
                        if (sparks[c].frame >= 0) {
                            sparks[c].frame++;
                            // Each spark lives for frames 0 to 10 and then frees its slot by
                            // returning to -1.
                            if (sparks[c].frame > 10) {
                                sparks[c].frame = -1;
                            }
                        }
                    }
                } else if (phase == 2) {
                	// After 8 frames the fly-back has reached its slot, so the state returns to
                	// the grid; the game flow continues only when the game screen is not finished.
                	if (count > 7) {
		            	if (!this.gameScreen.isFinished()) {
				            host.adManager.continueAfterCard();
		            	}
                        phase = -1;
                        resultCard = -1;
                	}
                }
            }
		    touched = false;
		}
	}

    /**
     * Draws the thumbnails, then either the enlarged card or the reveal or fly-back animation, and
     * finally the share and close buttons when a card is open.
     */
    public void draw() {
    	if (canDraw) {
    		drawer.setOffset(0, 0);
    		drawer.setDesignSize(0, 0, 100, 100);
			drawer.setColor(255,255,255,255);
			
            float speed,cardX,cardY,cardSize;
            
    		int offsetY = host.isLandscape ? -30 : -50;
    		
    		for (int i=0; i < cardTextures.length; i++) {
    			// The card that is enlarged or animating is left out here so that it is not also
    			// drawn as a thumbnail.
    			if ((phase > 0 && i == resultCard) || i == selectedIndex) continue;
    			// Thumbnails are 13% of the atlas card. Half of 494 in integer division is 247,
    			// times 0.13 gives about 32 units each side of the centre.
    			quad[0] = quad[2] = cardPositions[i][0] - cardRects[0][2]/2*0.13f;
    			quad[1] = quad[7] = cardPositions[i][1] - cardRects[0][3]/2*0.13f;
    			quad[4] = quad[6] = cardPositions[i][0] + cardRects[0][2]/2*0.13f;
    			quad[3] = quad[5] = cardPositions[i][1] + cardRects[0][3]/2*0.13f;
    			storage.rotatePoints(quad, cardPositions[i][0], cardPositions[i][1], cardPositions[i][2] * (float)Math.PI / 180f);
                if (cardTextures[i] != null) drawer.drawGlyphQuad(cardTextures[i], quad, 0f,0f, cardRects[0][2], cardRects[0][3]);
    		}
    		
            if (selectedIndex >= 0) {
    	        drawer.setColor(0,0,0,205);
    	        // The dark overlay extends 44 units past every edge, so it fully covers the
    	        // screen.
    	        drawer.drawFilledRect(-44,-44, GameManager.gameWidth + 88, GameManager.gameHeight + 88);
    	        drawer.setColor(255,255,255,255);
            	// Half-size card centred on the screen: the left edge is half the width minus
            	// 494/4, which is 123 in integer division.
            	drawer.drawGlyphScaled (cardTextures[selectedIndex], GameManager.gameWidth / 2 - cardRects[0][2]/4, GameManager.gameHeight / 2 - cardRects[0][3]/4 + offsetY, 50, 50);
            } else if (resultCard >= 0 && phase > 0) {
            	if (phase <= 1) {
        	        drawer.setColor(0,0,0,205);
        	        drawer.drawFilledRect(-44,-44, GameManager.gameWidth + 88, GameManager.gameHeight + 88);
        	        
                    // Confetti rays use blend mode 1, and mode 0 is restored before the card
                    // itself is drawn.
                    drawer.setBlendMode(1);
                    for (int c=0; c < confetti.length; c++) {
                        // Each ray flickers: its base alpha plus a random amount that scales with
                        // alpha/8.
                        drawer.setColor(255,255,255, (int)(confetti[c].alpha + storage.randomBelow(1.0f + confetti[c].alpha / 8.0f)));
						quad[0] = quad[2] = GameManager.gameWidth / 2;                	
						// Each ray starts at the screen centre and extends to the right by its
						// length fraction of the beam. Its height is the width fraction, and it is
						// then rotated around the centre by its angle.
						quad[1] = quad[7] = GameManager.gameHeight / 2 - cardRects[7][3] / 4 * confetti[c].width + offsetY;
						quad[4] = quad[6] = GameManager.gameWidth / 2 + cardRects[7][2] / 2 * confetti[c].length;
                    	quad[3] = quad[5] = GameManager.gameHeight / 2 + cardRects[7][3] / 4 * confetti[c].width + offsetY;
						storage.rotatePoints(quad, GameManager.gameWidth / 2, GameManager.gameHeight / 2 + offsetY, confetti[c].angle * (float)Math.PI / 180f);
						drawer.drawGlyphQuad(bgTexture,quad,  cardRects[7][0], cardRects[7][1], cardRects[7][2], cardRects[7][3]);
                    }

                    drawer.setBlendMode(0);
                    drawer.setColor(255,255,255,255);
                	drawer.drawGlyphScaled(cardTextures[resultCard], GameManager.gameWidth / 2 - cardRects[0][2]/4, GameManager.gameHeight / 2 - cardRects[0][3]/4 + offsetY, 50, 50);
                	drawer.setBlendMode(1);
                	// The glow alpha pulses between 0 and 5 over an 80-frame cycle following
                	// sin((count%80)*pi/80).
                	drawer.setColor(100,255,255, (int)(Math.sin((count % 80) * (float)Math.PI / 80f) * 5.0));
                	float[] glowScales = { 105f, 102f, 101f, 95f, 92f, 80f };
                	// Six copies of the card-face region of the shared atlas, from 105% down to
                	// 80%, are stacked around the card to build the glow.
                	for (int k=0; k < glowScales.length; k++) {
	                	float scale = glowScales[k] / 100f;
	                	drawer.drawGlyphRaw(bgTexture, GameManager.gameWidth / 2 - cardRects[0][2] * scale / 4,  GameManager.gameHeight / 2 - cardRects[0][3] * scale / 4 + offsetY,
                                cardRects[0][2] / 2 * scale,  scale * (cardRects[0][3] / 2),
                                        cardRects[0][0],cardRects[0][1],cardRects[0][2], cardRects[0][3]);
                	}
                	
                	drawer.setBlendMode(0);
                	drawer.textSize = 16;
                	int[][] outline = { {-1,-1}, {-1,1}, {1,-1}, {1,1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0} };
                	int textOffsetY = 0;
                	if (host.isLandscape) textOffsetY = -70;
                	// Passes 0 to 7 draw black text at one-unit offsets, and pass 8 draws the
                	// white text centred on top, giving an outline.
                	for (int i=0; i < 9; i++) {
				    	if (i == 8) {drawer.setColor(255,255,255,255);} else {drawer.setColor(0,0,0,255);}
                        if (GameManager.isJapanese) {
                        	drawer.drawText("ランキング上位入選",GameManager.gameWidth / 2 - 75 +outline[i][0], outline[i][1] +  110 + textOffsetY + offsetY);
                        	drawer.drawText("おめでとうございます!!",GameManager.gameWidth / 2 - 90 +outline[i][0], outline[i][1] + 130 + textOffsetY + offsetY);
                        } else if (GameManager.isKorean) {
                            drawer.drawText("랭킹 상위 진입",GameManager.gameWidth / 2 - 45 + outline[i][0], outline[i][1] + 110 + textOffsetY + offsetY);
                            drawer.drawText("축하드립니다!!",GameManager.gameWidth / 2 - 45 + outline[i][0], outline[i][1] + 130 + textOffsetY + offsetY);
                        } else {
                    		drawer.drawText("Congratulations!",GameManager.gameWidth / 2 - 60 + outline[i][0], outline[i][1] + 110 + textOffsetY + offsetY);
                    		drawer.drawText("High score ranking!!",GameManager.gameWidth / 2 - 75 + outline[i][0], outline[i][1] + 130 + textOffsetY + offsetY);
                        }
                	}
                    drawer.setBlendMode(1);
                	int[][] colors = { {255,255,255}, {255,255,0}, {255,0,255}, {0,255,255}, {0,255,0},{0,0,255},{255,0,0} };
					for (int c=0; c < sparks.length; c++) {
                        if (sparks[c].frame >= 0) {
                            // Alpha fades in a straight line from 255 at frame 0 to 0 at frame 10.
                            drawer.setColor(colors[sparks[c].colorIndex][0], colors[sparks[c].colorIndex][1], colors[sparks[c].colorIndex][2], 255 - sparks[c].frame * 255 / 10);
                            drawer.drawGlyphRaw(bgTexture,
                                    sparks[c].x - cardRects[6][2] / 2 * sparks[c].scale / 100f / 2f, sparks[c].y - cardRects[6][3] / 2 * sparks[c].scale / 100f / 2f + offsetY,
                                    cardRects[6][2] / 2 * sparks[c].scale / 100f, cardRects[6][3] / 2 * sparks[c].scale / 100f,
                                    cardRects[6][0],cardRects[6][1],cardRects[6][2], cardRects[6][3]
                            );
                        }
                    }
                    drawer.setBlendMode(0);
            	} else if (phase == 2) {
            		if (count < 155) {
    		            // The dim fades quickly as the card flies back: 205/(count+1) gives 102 at
    		            // count 1 and 25 at count 7.
    		            drawer.setColor(0,0,0, 205/(count+1));
    		            drawer.drawFilledRect(-44,-44, GameManager.gameWidth + 88, GameManager.gameHeight + 88);
            		}

			    	drawer.setColor(255,255,255,255);
        			// Size shrinks 5 points per frame from 50% and stops at 13%, the thumbnail
        			// size, reached at count 8. The speed value is capped at 8 in the same frame.
        			cardSize = 50 - count * 5;
				    speed = count;
                    if (cardSize < 13) cardSize = 13;
                    if (speed > 8) speed = 8f;
                    // card flies back from the centre to its slot while shrinking and turning
                	float angle = (float)(Math.sin(speed * speed * (float)Math.PI / 128f) * cardPositions[resultCard][2]);
				    // Approach falls from 10 at speed 0, which keeps the card at the screen
				    // centre, to 0 at speed 8, where sin(pi/2) = 1 puts it at its slot.
				    float approach = (float)(10 - Math.sin(speed * (float)Math.PI / 16f) * 10);
				    cardX = (GameManager.gameWidth / 2 - cardPositions[resultCard][0]) * approach / 10f + cardPositions[resultCard][0];
				    cardY = approach * (GameManager.gameHeight / 2 - cardPositions[resultCard][1] + offsetY) / 10f + cardPositions[resultCard][1];
					quad[0] = quad[2] = cardX - cardRects[0][2] / 2 * cardSize / 100f;
			    	quad[1] = quad[7] = cardY - cardRects[0][3] / 2 * cardSize / 100f;
            		quad[4] = quad[6] = cardRects[0][2] / 2 * cardSize / 100f + cardX;
					quad[3] = quad[5] = cardSize * (cardRects[0][3] / 2) / 100f + cardY;
					
		            storage.rotatePoints(quad, cardX, cardY, angle * (float)Math.PI / 180f);
					drawer.drawGlyphQuad(cardTextures[resultCard],quad,  0, 0, cardRects[0][2], cardRects[0][3]);
				}
            }
            
            	int[][] outline;
		        int buttonY;
		        // Buttons are drawn only for an enlarged card or during the reveal; the fly-back
		        // and the grid leave here.
		        if (selectedIndex < 0 && (resultCard < 0 || phase != 1)) return;
		        drawer.textSize = 12;
                layoutAdjust = 0.5f;
        		outline = new int[][] { {-1,-1}, {-1,1}, {1,-1}, {1,1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0} };
        		buttonY = GameManager.gameHeight / 2 + cardRects[0][3] / 4 + 10 + offsetY;
        		// The caption under the share button uses the same eight-offset outline as the
        		// congratulation text.
        		for (int i=0; i < 9; i++) {
				    if (i == 8) drawer.setColor(255,255,255,255); else drawer.setColor(0,0,0,255);
                    if (GameManager.isJapanese) drawer.drawTextMode(host.isLineInstalled ? "(カードの画像を送れます)" : "(カードの画像でつぶやきます)",(int)(GameManager.gameWidth / 2 +outline[i][0]),buttonY + GameScreen.buttonRects[0][3] / 2 + 5, 1);
                    else if (GameManager.isKorean) drawer.drawText("(이미지 첨부해서 Tweet하기)",  GameManager.gameWidth * layoutAdjust - 70 +outline[i][0],buttonY + GameScreen.buttonRects[0][3] / 2 + 5);
                    else drawer.drawText("<Tweet with the picture>",  GameManager.gameWidth * layoutAdjust - 67 +outline[i][0],buttonY + GameScreen.buttonRects[0][3] / 2 + 5);
        		}

                if (host.isLineInstalled) layoutAdjust = host.isLandscape ? 0.3888889f : 0.33333334f;
        		drawer.setColor(255,255,255,255);
                // The Japanese and other-language share buttons use different atlas rows, 0 and 1.
                if (GameManager.isJapanese) drawer.drawGlyphRaw(gameScreen.cardButtonSprite, GameManager.gameWidth * layoutAdjust - GameScreen.buttonRects[0][2] / 4, buttonY,  GameScreen.buttonRects[0][2] / 2, GameScreen.buttonRects[0][3] / 2,
            			 GameScreen.buttonRects[0][0], GameScreen.buttonRects[0][1], GameScreen.buttonRects[0][2], GameScreen.buttonRects[0][3]);
                else drawer.drawGlyphRaw(gameScreen.cardButtonSprite, GameManager.gameWidth * layoutAdjust - GameScreen.buttonRects[1][2] / 4, buttonY,  GameScreen.buttonRects[1][2] / 2, GameScreen.buttonRects[1][3] / 2,
        			 GameScreen.buttonRects[1][0], GameScreen.buttonRects[1][1], GameScreen.buttonRects[1][2], GameScreen.buttonRects[1][3]);
                // The second share button is drawn at 6/9 of the width (5.5/9 in landscape),
                // matching its hit box in update.
                if (host.isLineInstalled)drawer.drawGlyphRaw(gameScreen.cardButtonSprite, (host.isLandscape ? GameManager.gameWidth * 5.5f / 9f : GameManager.gameWidth * 6.0f / 9f) - GameScreen.buttonRects[6][2] / 4, buttonY,  GameScreen.buttonRects[6][2] / 2, GameScreen.buttonRects[6][3] / 2,
        			 GameScreen.buttonRects[6][0], GameScreen.buttonRects[6][1], GameScreen.buttonRects[6][2], GameScreen.buttonRects[6][3]);
                drawer.drawGlyphRaw(gameScreen.cardButtonSprite, GameManager.gameWidth / 2 + cardRects[0][2] / 4 - 10, offsetY + (GameManager.gameHeight / 2 - cardRects[0][3] / 4 - GameScreen.buttonRects[2][3] / 2),  GameScreen.buttonRects[2][2] / 2, GameScreen.buttonRects[2][3] / 2,
                	GameScreen.buttonRects[2][0], GameScreen.buttonRects[2][1], GameScreen.buttonRects[2][2], GameScreen.buttonRects[2][3]);
    	}
    }

    /**
     * Sets the slot to -1 first, so a missing or negative rank or score file leaves the card
     * empty. When the text score file exists, its full long value replaces the capped int.
     */
    private void loadCard(int i) {
        cardRankLevels[i] = -1;
        resultScores[i] = -1;
        Number rank;
        rank = storage.readNumberFile("rcR"+i);
        Number score = storage.readNumberFile("rcS"+i);
        String scoreText = storage.readStringFile("rcS"+i+"_string");
        if (rank != null  && rank.intValue() >= 0 && score != null && score.intValue() >= 0) {
            cardRankLevels[i] = rank.intValue();
            resultScores[i] = score.intValue();
            if (scoreText != null) {
                resultScores[i] = Long.parseLong(scoreText);
            }
        }
    }

    /**
     * Rebuilds a texture only for slots whose rank and score are both valid. The atlas is reloaded
     * only if one was already loaded, so this does not load it for the first time.
     */
    public void refreshTextures() {
        Bitmap bitmap;
        for (int i=0; i < cardTextures.length; i++) {
            DebugLog.log("makeTexture", i, cardRankLevels[i], resultScores[i]);
            if (cardRankLevels[i] >= 0 && resultScores[i] >= 0) {
                bitmap = createCardImage(resultScores[i], cardRankLevels[i], i);
                cardTextures[i] = new Texture(drawer, bitmap);
            }
        }
        if (bgTexture != null) {
            Context context = host.activity.getApplicationContext();
            bgTexture = new Texture(drawer, context, "r000");
        }
    }

    /**
     * The percentage label uses the same index as the brackets in saveCardScore, so rank 2 reads
     * "15". The host text is set before posting the saved image named after the card.
     */
    public void buildShareText(int i) {
    	int rank = cardRankLevels[i];
    	String[] percents = {"50", "30", "15", "10", "5", "1", "0.1"};
    	if (GameManager.isJapanese) host.tweetText = config.titleJp + "\nランク上位" + percents[rank] + "%認定カード!\n\nhttp://studio.example\n↑無料ゲーム!";
        else if (GameManager.isKorean) host.tweetText = config.titleEn + "\n순위 상위" + percents[rank] + "%인증 CARD!\n\nhttp://studio.example/k\n↑무료 게임!";
        else host.tweetText =  config.titleEn + "\nRank Top "+ percents[rank] +"%CARD!\n\nhttp://studio.example/e\n↑FreeGame!";
    	storage.postTweet("gkc"+i);
    }
}
