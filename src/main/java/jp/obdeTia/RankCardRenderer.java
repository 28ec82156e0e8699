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
	
	protected static float layoutAdjust;
	public int[] cardRankLevels;
	int[] cardHits;
	long[] resultScores;
	int[] cardTotals;


	float[] m = new float[8];
	public Texture[] cardTextures;
	Texture bgTexture = null;
    Dimensions[] _confetti;
    Metrics[] _sparks;
    float[][] cardPositions;
    int count;
    int phase = -1;
    int flag = -1;
    int selectedIndex = -1;
    boolean touched = false;
    boolean touchMoved = false;
    int touchY = 0;
    PointF touchPoint = new PointF(0,0);
    private GameManager host;
    private GameSettings config;
    AppHelper storage;
	private TextRenderer drawer;
	GameScreen gameScreen;
    boolean canDraw = false;
    boolean mayWriteRankRecord2txt = false;
    int pendingRankId = -1;

    public RankCardRenderer(GameSettings c) {
		int capacity = c.cardCount;
		cardTextures = new Texture[capacity];
		cardPositions = new float[capacity][3];
		cardRankLevels   = new int[capacity];
		cardHits    = new int[capacity];
		resultScores = new long[capacity];
		cardTotals  = new int[capacity];
		_sparks = new Metrics[10];
		_confetti = new Dimensions[30];
	}

	private Bitmap createCardImage(long resultScore, int cardRankLevel, int cardIndex) {
		if (gameScreen.rankCardAlertStat >= 0) {
			gameScreen.rankCardAlertStat = -1;
			storage.putPrefInt("game_count", "rankCardDiscAlertStat", -1);
		}
		Paint mPaint;
		Canvas mCanvas;
		Bitmap saved;
		Bitmap base;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		int hsize = 1;
		if (drawer.useHalfSize > 0) {
			hsize = 2 * drawer.useHalfSize;
			opt.inSampleSize = hsize;
		}
		
		Context ctx = host.activity.getApplicationContext();
		
		int rs = ctx.getResources().getIdentifier("r00"+cardRankLevel, "drawable", ctx.getPackageName());
		base = BitmapFactory.decodeResource(ctx.getResources(), rs, opt);
		int x0 = cardRects[0][0] / hsize;
		int y0 = cardRects[0][1] / hsize;
		int w = cardRects[0][2] / hsize;
		int h = cardRects[0][3] / hsize;
		saved = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(saved);
		mCanvas.drawBitmap(base, new Rect(x0, y0, x0+w, y0+h), new Rect(0,0,w,h), null);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		mPaint.setARGB(255,255,0,0);
		float titleSize = 20 / hsize;
		String [] msg = { "[" + ( GameManager.isJapanese ?  config.titleJp : config.titleEn ) + "]", "Name：" + (host.userName.equals("") ? (GameManager.isJapanese ? "ななしさん" : "No Name" ) : host.userName ), config.modeNames[cardIndex] + " mode："+resultScore};
        if ( config.widthJp != 0 ) {
            // grow, then shrink the title until it just fits the available width
            do {
                mPaint.setTextSize(titleSize * drawer.scale);
                float moji = GameManager.isJapanese ?  config.widthJp / hsize : config.widthEn / hsize ;
                if (mPaint.measureText(msg[0]) >= moji) break;
                else titleSize += 0.5f;
            } while(true);
            do {
                mPaint.setTextSize(titleSize * drawer.scale);
                float moji = GameManager.isJapanese ?  config.widthJp / hsize : config.widthEn / hsize;
                if (mPaint.measureText(msg[0]) <= moji) break;
                else titleSize -= 0.5f;
            } while(true);
        } else { mPaint.setTextSize(16* drawer.scale); DebugLog.log("GKcardFontLengthJP   ", mPaint.measureText("[" + config.titleJp + "]"), mPaint.measureText("[" + config.titleEn + "]")); }
		float width = mPaint.measureText(msg[2]);
		float ascent_descent = mPaint.descent() - mPaint.ascent();
		PointF[] points = {
				GameManager.createVector(154/hsize,170/hsize),
				GameManager.createVector(164/hsize,220/hsize),
				GameManager.createVector(470/hsize-width,310/hsize-ascent_descent),
				};
		int[][] glossFlags = { {0,0,0}, {0,0,0}, {0,0,0}, {0,0,0}, {1,1,1}, {0,0,1}, {1,1,1} };
		int[][] aa = { {-1,-1}, {-1,1}, {1,-1}, {1,1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0},};
		
		for (int i=0; i<3; i++) {
			for (int j=0; j < aa.length && cardRankLevel == 6; j++) {
				if (glossFlags[cardRankLevel][i] == 0) { mPaint.setARGB(153,255,0,0);  }
				else { mPaint.setARGB(255, 0,0,0); }
				mCanvas.drawText(msg[i], points[i].posX + aa[j][0] * 0.5f, points[i].posY + aa[j][1] * 0.5f + (int)-(mPaint.ascent()), mPaint);
			}
			if (glossFlags[cardRankLevel][i] == 0) { if ( cardRankLevel != 6) mPaint.setARGB(255, 255,255,255);  else mPaint.setARGB(255, 255, 0, 0); }
			else { if ( cardRankLevel != 6) mPaint.setARGB(255, 0,0,0); else  mPaint.setARGB(255, 0,0,0); }
			mCanvas.drawText(msg[i], points[i].posX + 1 , points[i].posY + 1 + (int)-(mPaint.ascent()), mPaint);
			if (glossFlags[cardRankLevel][i] == 0) { if ( cardRankLevel != 6) mPaint.setARGB(255, 0,0,0); else  mPaint.setARGB(255, 255,255,0); }
			else { if ( cardRankLevel != 6) mPaint.setARGB(255, 255,255,255); else mPaint.setARGB(255, 255,255,255); }
			mCanvas.drawText(msg[i], points[i].posX , points[i].posY + (int)-(mPaint.ascent()), mPaint);
		}
		if (base != null) { base.recycle(); base = null;	}
		
		return saved;
	}
	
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
	
	private boolean saveCardScore(int totalHit, int totalTarget, long resultScore, int i) {
		boolean ret = false;
		if (GameSettings.devMode) { totalTarget = 10000; totalHit = 1; }
        int cardRank = -1;
        if (totalHit <= 0 || totalTarget <= 0) return ret;
        float score = 100.0f * totalHit / totalTarget;
        // top-percent brackets; the matching bracket index is the card rank
        float[] roopTable = { 50.0f, 30.0f, 15.0f, 10.0f, 5.0f, 1.0f, 0.1f, 0.0f, };
        for (int j=0; j < roopTable.length - 1 ; j++) {
	        if (score <= roopTable[j] && roopTable[j+1] < score) {
	        	cardRank = j;
	        	j = roopTable.length;
	        }
        }
        if (cardRank < 0) return ret;
	        
	    if (cardRank > 6) cardRank = 6;
	    Number tmpScore;
	    tmpScore = storage.readNumberFile("rcR"+i);
	    if (tmpScore != null && tmpScore.intValue() > cardRank) {
	        System.out.println("cardRank cardRank "+tmpScore.intValue());
	    	if (false == GameSettings.devMode) return ret;
	    }

		tmpScore = storage.readNumberFile("rcS"+i);
	    if (tmpScore != null && tmpScore.intValue() >= resultScore) {
	        System.out.println("cardRank cardRank "+tmpScore.intValue());
	    	if (false == GameSettings.devMode) return ret;
	    }

	    storage.saveInt("rcR"+i, cardRank);
	    storage.saveInt("rcS"+i, (int)Math.min(resultScore, Integer.MAX_VALUE));
	    if (resultScore > 1000000000) {
	        storage.saveString("rcS"+i+"_string", ""+resultScore);
	    }
        count = 0;
        cardRankLevels[i] = cardRank;
        phase = 1;

        for (int j=0; j < _sparks.length; j++) {
            _sparks[j] = new Metrics();
            _sparks[j].frame = -1;
        }
    
        for (int j=0; j < _confetti.length; j++) {
            _confetti[j] = new Dimensions();
            _confetti[j].speed = storage.randomBelow(10);
            _confetti[j].direction = 1 - 2 * storage.randomBelow(2);
            _confetti[j].angle = 0 + storage.randomBelow(360);
            _confetti[j].alpha = 20 + storage.randomBelow(65);
            _confetti[j].length = (60 + storage.randomBelow(20)) / (float)100f;
            _confetti[j].width = (30 + storage.randomBelow(100)) / (float)100f;
        }
            Bitmap scoreCardImage = createCardImage(resultScores[flag], cardRankLevels[flag], flag);
	        Context ctx = host.activity.getApplicationContext();
	        if (bgTexture == null) {
	        	bgTexture = new Texture(drawer, ctx, "r000");
	        }
	        String fileName = "gkc"+flag;
	        saveCardBitmap(fileName, scoreCardImage);
	        if (cardTextures[flag] != null) cardTextures[flag].delete();
	        cardTextures[flag] = new Texture(drawer, scoreCardImage);

	        host.adManager.setCardShown(true);

            if (pendingRankId != -1) {
                host.soundManager.play(pendingRankId);
            }

	    return true;
	}

	public void setCardPosition(int i, float x, float y, float z) {
		cardPositions[i][0] = x;
		cardPositions[i][1] = y;
		cardPositions[i][2] = z;
		canDraw = true;
	}
	public void setCardResult(int r, int rmax, long resultScore, int totalCardIndex, boolean ng) {
		flag = totalCardIndex;
		cardHits[flag] = r;
		resultScores[flag] = resultScore;
		cardTotals[flag] = rmax;
		canDraw = true;
		mayWriteRankRecord2txt = true;
	
	}
	public void queueRankEvent(String eventKey, int asset) {
		host.soundManager.loadSe(eventKey, asset);
		pendingRankId = asset;
	}
    public void attach(GameManager host) {
        this.host = host;
        config = this.host.config;
        storage = this.host.dataManager;
        drawer = this.host.viewport;
        gameScreen = this.host.gameLogic;
    }
	public void onTouchEvent(TouchEvent event) {
        int n,t;
        PointF pt;
        n = event.action;
        t = event.pointerCount;
        // upper byte of the action holds the pointer index
        n = ( 0xff00 & n ) >> 8;
        if ( n < config.maxTouches ) {
            switch ( event.action & 0xff ) {
                case MotionEvent.ACTION_DOWN :
                case MotionEvent.ACTION_POINTER_DOWN :
                    pt = (PointF)event.points.get(n);
                    touchPoint.posX = pt.posX;
                    touchPoint.posY = pt.posY;
                    touched = true;
                    if (phase > 0) {
                    	touchY = t;
                        touchMoved = true;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_POINTER_UP :
                    pt = (PointF)event.points.get(n);
                    break;
            }
        }
	}
	public void setNeedsRedraw(boolean b) {
		canDraw = b;
	}
    
	public void reset() {
    	for (int i=0; i < cardTextures.length; i++) {
    		cardTextures[i] = null;
    		loadCard(i);
    	}
        refreshTextures();
    }

	public void closeCard() {
	    count = 0;
	    if(host.adManager.overlayVisible)
	    	host.adManager.hideOverlay();
	    if (flag >= 0) {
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
	public void update() {
		if (canDraw) {
			if (mayWriteRankRecord2txt) {
				if (saveCardScore(cardHits[flag], cardTotals[flag], resultScores[flag], flag) == false) {
					cardHits[flag] = -1;
					resultScores[flag] = -1;
					cardTotals[flag] = -1;
					flag = -1;
					if(host.adManager.overlayVisible) host.adManager.hideOverlay();
					host.adManager.onRankCardMissed();
					
					String l0 = "TIPS";
					String msg = "If you Just Top Ranking 50% Over \nyou will be get the RANK CARD!!";
					String b1 = "close"; String b2 = "no more show";
					if (GameManager.isJapanese) {
						l0 = "お知らせ";
						msg = "ランキング TOP 50％ 以上で\nいろんなランクカードがもらえるよ!\n\nランク上位で目指せッ\n豪華フェニックスカード!!";
						b1 = "閉じる"; b2 = "もう表示しない";
					}
					
					if (gameScreen.rankCardAlertStat < 0) { host.adManager.continueAfterResult(); }
					else if ( gameScreen.rankCardAlertStat == 0 ) { storage.showDialogMessage(l0,msg); }
					else if (( gameScreen.rankCardAlertStat % 5 ) == 0) { storage.showMessageBox( new DiscAlertAction(this, l0,msg,b1,b2,null) );}
					else { host.adManager.continueAfterResult(); }
					
					if (gameScreen.rankCardAlertStat >= 0) {
						storage.putPrefInt("game_count", "rankCardDiscAlertStat", ++gameScreen.rankCardAlertStat);
					}
				}
				mayWriteRankRecord2txt = false;
			}

			int py = host.isLandscape ? -30 : -50;
			count++;
		    
		    if (selectedIndex >= 0 || (flag >= 0 && phase == 1)) {
		    	int q;
		    	if (selectedIndex >= 0) q = selectedIndex;
		    	else q = flag;
		    	int rank = cardRankLevels[q];
		    	
		    	if (count > 7 && touched) {
		    		int x0 = GameManager.gameWidth / 2 - GameScreen.buttonRects[0][2] / 4;
		    		int y0 = GameManager.gameHeight / 2 + cardRects[0][3] / 4 + 10 + py;
		    		if (host.isLineInstalled) x0 = (int)(GameManager.gameWidth * ( host.isLandscape ? 3.5f : 3.0f ) / 9f - GameScreen.buttonRects[0][2] / 4);
		    		int w = GameScreen.buttonRects[0][2] / 2;
		    		int h = GameScreen.buttonRects[0][3] / 2;
		    		if (x0 <= touchPoint.posX && touchPoint.posX <= x0 + w&& y0 <= touchPoint.posY && touchPoint.posY <= y0 + h) {
		    			buildShareText(q);
		    		}

            		int x3 = (int)(GameManager.gameWidth * ( host.isLandscape ? 5.5f : 6.0f ) / 9f - GameScreen.buttonRects[6][2] / 4);
		    		int y3 = GameManager.gameHeight / 2 + cardRects[0][3] / 4 + 10 + py;
		    		int w3 = GameScreen.buttonRects[6][2] / 2;
		    		int h3 = GameScreen.buttonRects[6][3] / 2;
		    		if (host.isLineInstalled && (x3 <= touchPoint.posX && touchPoint.posX <= x3 + w3 && y3 <= touchPoint.posY && touchPoint.posY <= y3 + h3)) {
                        Bitmap bmp;
                        DebugLog.log("cardBitmap_MODE_WORLD_READABLE", storage.readPrefInt("cardBitmap_MODE_WORLD_READABLE", "gkc"+q, 0));
                        if (storage.readPrefInt("cardBitmap_MODE_WORLD_READABLE", "gkc"+q, 0) != 1) {
                            bmp = createCardImage(resultScores[q], cardRankLevels[q], q);
                            saveCardBitmap("gkc"+q, bmp);
                        }
                        storage.shareImage("gkc" + q);
		    		}

		    		int x1 = GameManager.gameWidth / 2 + cardRects[0][2] / 4 - 10;
		    		int y1 = py + (GameManager.gameHeight / 2 - cardRects[0][3] / 4 - GameScreen.buttonRects[2][3] / 2);
		    		int w1 = GameScreen.buttonRects[2][2] / 2;
		    		int h1 = GameScreen.buttonRects[2][3] / 2;
		    		if (x1 <= touchPoint.posX && touchPoint.posX <= x1 + w1 && y1 <= touchPoint.posY && touchPoint.posY <= y1 + h1) {
		    			closeCard();
		    		}
		    	}
		    } else if (phase < 0) {
		    	if (touched) {
		    		selectedIndex = -1;
		    		for (int i=0; i < cardTextures.length; i++) {
		    			if ( cardRankLevels[i] < 0 ) continue;
		    			float dist2 = (cardPositions[i][0] - touchPoint.posX) * (cardPositions[i][0] - touchPoint.posX) + (cardPositions[i][1] - touchPoint.posY) * (cardPositions[i][1] - touchPoint.posY);
		    			if (dist2 < 30*30) {
		    				host.soundManager.play(gameScreen.clickSoundId);
		    				selectedIndex = i;
		    		    	count = 0;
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
		    if (flag >= 0) {
                if (phase <= 1) {
                    if (count % (10 - (cardRankLevels[flag]) / 2 ) == 0) {
                        for (int c=0; c < _sparks.length; c++) {
                            if (_sparks[c].frame == -1) {
                                _sparks[c].frame = 0;
                                _sparks[c].x = GameManager.gameWidth / 2 + cardRects[0][2] * 1.2f / 4 - storage.randomBelow(cardRects[0][2] * 1.2f / 2);
                                _sparks[c].y = GameManager.gameHeight / 2 + cardRects[0][3] * 1.2f / 4 - storage.randomBelow(cardRects[0][3] * 1.2f / 2);
                                _sparks[c].scale = storage.randomBelow(cardRankLevels[flag]*20 + 50) + 100;
                                _sparks[c].colorIndex = storage.randomBelow(cardRankLevels[flag]+1);
                                break;
                            }
                        }
                    }
                    for (int c=0; c < _confetti.length; c++) {
                        _confetti[c].angle += ((float)(_confetti[c].speed * _confetti[c].direction * 0.01f));
                    }
                    for (int c=0; c < _sparks.length; c++) {
                        if (_sparks[c].frame >= 0) {
                            _sparks[c].frame++;
                            if (_sparks[c].frame > 10) {
                                _sparks[c].frame = -1;
                            }
                        }
                    }
                } else if (phase == 2) {
                	if (count > 7) {
		            	if (!this.gameScreen.isFinished()) {
				            host.adManager.continueAfterCard();
		            	}
                        phase = -1;
                        flag = -1;
                	}
                }
            }
		    touched = false;
		}
	}

    public void draw() {
    	if (canDraw) {
    		drawer.setOffset(0, 0);
    		drawer.setDesignSize(0, 0, 100, 100);
			drawer.setColor(255,255,255,255);
			
            float speed,Mx,My,Msize;
            
    		int py = host.isLandscape ? -30 : -50;
    		
    		for (int i=0; i < cardTextures.length; i++) {
    			if ((phase > 0 && i == flag) || i == selectedIndex) continue;
    			m[0] = m[2] = cardPositions[i][0] - cardRects[0][2]/2*0.13f;
    			m[1] = m[7] = cardPositions[i][1] - cardRects[0][3]/2*0.13f;
    			m[4] = m[6] = cardPositions[i][0] + cardRects[0][2]/2*0.13f;
    			m[3] = m[5] = cardPositions[i][1] + cardRects[0][3]/2*0.13f;
    			storage.rotatePoints(m, cardPositions[i][0], cardPositions[i][1], cardPositions[i][2] * (float)Math.PI / 180f);
                if (cardTextures[i] != null) drawer.drawGlyphQuad(cardTextures[i], m, 0f,0f, cardRects[0][2], cardRects[0][3]);
    		}
    		
            if (selectedIndex >= 0) {
    	        drawer.setColor(0,0,0,205);
    	        drawer.drawFilledRect(-44,-44, GameManager.gameWidth + 88, GameManager.gameHeight + 88);
    	        drawer.setColor(255,255,255,255);
            	drawer.drawGlyphScaled (cardTextures[selectedIndex], GameManager.gameWidth / 2 - cardRects[0][2]/4, GameManager.gameHeight / 2 - cardRects[0][3]/4 + py, 50, 50);
            } else if (flag >= 0 && phase > 0) {
            	if (phase <= 1) {
        	        drawer.setColor(0,0,0,205);
        	        drawer.drawFilledRect(-44,-44, GameManager.gameWidth + 88, GameManager.gameHeight + 88);
        	        
                    drawer.setBlendMode(1);
                    for (int c=0; c < _confetti.length; c++) {
                        drawer.setColor(255,255,255, (int)(_confetti[c].alpha + storage.randomBelow(1.0f + _confetti[c].alpha / 8.0f)));
						m[0] = m[2] = GameManager.gameWidth / 2;                	
						m[1] = m[7] = GameManager.gameHeight / 2 - cardRects[7][3] / 4 * _confetti[c].width + py;
						m[4] = m[6] = GameManager.gameWidth / 2 + cardRects[7][2] / 2 * _confetti[c].length;
                    	m[3] = m[5] = GameManager.gameHeight / 2 + cardRects[7][3] / 4 * _confetti[c].width + py;
						storage.rotatePoints(m, GameManager.gameWidth / 2, GameManager.gameHeight / 2 + py, _confetti[c].angle * (float)Math.PI / 180f);
						drawer.drawGlyphQuad(bgTexture,m,  cardRects[7][0], cardRects[7][1], cardRects[7][2], cardRects[7][3]);
                    }

                    drawer.setBlendMode(0);
                    drawer.setColor(255,255,255,255);
                	drawer.drawGlyphScaled(cardTextures[flag], GameManager.gameWidth / 2 - cardRects[0][2]/4, GameManager.gameHeight / 2 - cardRects[0][3]/4 + py, 50, 50);
                	drawer.setBlendMode(1);
                	drawer.setColor(100,255,255, (int)(Math.sin((count % 80) * (float)Math.PI / 80f) * 5.0));
                	float[] trnsform = { 105f, 102f, 101f, 95f, 92f, 80f };
                	for (int l=0; l < trnsform.length; l++) {
	                	float scale = trnsform[l] / 100f;
	                	drawer.drawGlyphRaw(bgTexture, GameManager.gameWidth / 2 - cardRects[0][2] * scale / 4,  GameManager.gameHeight / 2 - cardRects[0][3] * scale / 4 + py,
                                cardRects[0][2] / 2 * scale,  scale * (cardRects[0][3] / 2),
                                        cardRects[0][0],cardRects[0][1],cardRects[0][2], cardRects[0][3]);
                	}
                	
                	drawer.setBlendMode(0);
                	drawer.textSize = 16;
                	int[][] aa = { {-1,-1}, {-1,1}, {1,-1}, {1,1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0} };
                	int px = 0;
                	if (host.isLandscape) px = -70;
                	for (int i=0; i < 9; i++) {
				    	if (i == 8) {drawer.setColor(255,255,255,255);} else {drawer.setColor(0,0,0,255);}
                        if (GameManager.isJapanese) {
                        	drawer.drawText("ランキング上位入選",GameManager.gameWidth / 2 - 75 +aa[i][0], aa[i][1] +  110 + px + py);
                        	drawer.drawText("おめでとうございます!!",GameManager.gameWidth / 2 - 90 +aa[i][0], aa[i][1] + 130 + px + py);
                        } else if (GameManager.isKorean) {
                            drawer.drawText("랭킹 상위 진입",GameManager.gameWidth / 2 - 45 + aa[i][0], aa[i][1] + 110 + px + py);
                            drawer.drawText("축하드립니다!!",GameManager.gameWidth / 2 - 45 + aa[i][0], aa[i][1] + 130 + px + py);
                        } else {
                    		drawer.drawText("Congratulations!",GameManager.gameWidth / 2 - 60 + aa[i][0], aa[i][1] + 110 + px + py);
                    		drawer.drawText("High score ranking!!",GameManager.gameWidth / 2 - 75 + aa[i][0], aa[i][1] + 130 + px + py);
                        }
                	}
                    drawer.setBlendMode(1);
                	int[][] colors = { {255,255,255}, {255,255,0}, {255,0,255}, {0,255,255}, {0,255,0},{0,0,255},{255,0,0} };
					for (int c=0; c < _sparks.length; c++) {
                        if (_sparks[c].frame >= 0) {
                            drawer.setColor(colors[_sparks[c].colorIndex][0], colors[_sparks[c].colorIndex][1], colors[_sparks[c].colorIndex][2], 255 - _sparks[c].frame * 255 / 10);
                            drawer.drawGlyphRaw(bgTexture,
                                    _sparks[c].x - cardRects[6][2] / 2 * _sparks[c].scale / 100f / 2f, _sparks[c].y - cardRects[6][3] / 2 * _sparks[c].scale / 100f / 2f + py,
                                    cardRects[6][2] / 2 * _sparks[c].scale / 100f, cardRects[6][3] / 2 * _sparks[c].scale / 100f,
                                    cardRects[6][0],cardRects[6][1],cardRects[6][2], cardRects[6][3]
                            );
                        }
                    }
                    drawer.setBlendMode(0);
            	} else if (phase == 2) {
            		if (count < 155) {
    		            drawer.setColor(0,0,0, 205/(count+1));
    		            drawer.drawFilledRect(-44,-44, GameManager.gameWidth + 88, GameManager.gameHeight + 88);
            		}

			    	drawer.setColor(255,255,255,255);
        			Msize = 50 - count * 5;
				    speed = (float)count;
                    if (Msize < 13) Msize = 13;
                    if (speed > 8) speed = 8f;
                    // card flies back from the centre to its slot while shrinking and turning
                	float angle = (float)(Math.sin(speed * speed * (float)Math.PI / 128f) * cardPositions[flag][2]);
				    float approach = (float)(10 - Math.sin(speed * (float)Math.PI / 16f) * 10);
				    Mx = (GameManager.gameWidth / 2 - cardPositions[flag][0]) * approach / 10f + cardPositions[flag][0];
				    My = approach * (GameManager.gameHeight / 2 - cardPositions[flag][1] + py) / 10f + cardPositions[flag][1];
					m[0] = m[2] = Mx - cardRects[0][2] / 2 * Msize / 100f;
			    	m[1] = m[7] = My - cardRects[0][3] / 2 * Msize / 100f;
            		m[4] = m[6] = cardRects[0][2] / 2 * Msize / 100f + Mx;
					m[3] = m[5] = Msize * (cardRects[0][3] / 2) / 100f + My;
					
		            storage.rotatePoints(m, Mx, My, angle * (float)Math.PI / 180f);
					drawer.drawGlyphQuad(cardTextures[flag],m,  0, 0, cardRects[0][2], cardRects[0][3]);
				}
            }
            
            	int[][] aa;
		        int _y0;
		        if (selectedIndex < 0 && (flag < 0 || phase != 1)) return;
		        drawer.textSize = 12;
                layoutAdjust = 0.5f;
        		aa = new int[][] { {-1,-1}, {-1,1}, {1,-1}, {1,1}, {1,0}, {0,1}, {-1,0}, {0,-1}, {0,0} };
        		_y0 = GameManager.gameHeight / 2 + cardRects[0][3] / 4 + 10 + py;
        		for (int i=0; i < 9; i++) {
				    if (i == 8) drawer.setColor(255,255,255,255); else drawer.setColor(0,0,0,255);
                    if (GameManager.isJapanese) drawer.drawTextMode(host.isLineInstalled ? "(カードの画像を送れます)" : "(カードの画像でつぶやきます)",(int)(GameManager.gameWidth / 2 +aa[i][0]),_y0 + GameScreen.buttonRects[0][3] / 2 + 5, 1);
                    else if (GameManager.isKorean) drawer.drawText("(이미지 첨부해서 Tweet하기)",  GameManager.gameWidth * layoutAdjust - 70 +aa[i][0],_y0 + GameScreen.buttonRects[0][3] / 2 + 5);
                    else drawer.drawText("<Tweet with the picture>",  GameManager.gameWidth * layoutAdjust - 67 +aa[i][0],_y0 + GameScreen.buttonRects[0][3] / 2 + 5);
        		}

                if (host.isLineInstalled) layoutAdjust = host.isLandscape ? 0.3888889f : 0.33333334f;
        		drawer.setColor(255,255,255,255);
                if (GameManager.isJapanese) drawer.drawGlyphRaw(gameScreen.cardButtonSprite, GameManager.gameWidth * layoutAdjust - GameScreen.buttonRects[0][2] / 4, _y0,  GameScreen.buttonRects[0][2] / 2, GameScreen.buttonRects[0][3] / 2,
            			 GameScreen.buttonRects[0][0], GameScreen.buttonRects[0][1], GameScreen.buttonRects[0][2], GameScreen.buttonRects[0][3]);
                else drawer.drawGlyphRaw(gameScreen.cardButtonSprite, GameManager.gameWidth * layoutAdjust - GameScreen.buttonRects[1][2] / 4, _y0,  GameScreen.buttonRects[1][2] / 2, GameScreen.buttonRects[1][3] / 2,
        			 GameScreen.buttonRects[1][0], GameScreen.buttonRects[1][1], GameScreen.buttonRects[1][2], GameScreen.buttonRects[1][3]);
                if (host.isLineInstalled)drawer.drawGlyphRaw(gameScreen.cardButtonSprite, (host.isLandscape ? GameManager.gameWidth * 5.5f / 9f : GameManager.gameWidth * 6.0f / 9f) - GameScreen.buttonRects[6][2] / 4, _y0,  GameScreen.buttonRects[6][2] / 2, GameScreen.buttonRects[6][3] / 2,
        			 GameScreen.buttonRects[6][0], GameScreen.buttonRects[6][1], GameScreen.buttonRects[6][2], GameScreen.buttonRects[6][3]);
                drawer.drawGlyphRaw(gameScreen.cardButtonSprite, GameManager.gameWidth / 2 + cardRects[0][2] / 4 - 10, py + (GameManager.gameHeight / 2 - cardRects[0][3] / 4 - GameScreen.buttonRects[2][3] / 2),  GameScreen.buttonRects[2][2] / 2, GameScreen.buttonRects[2][3] / 2,
                	GameScreen.buttonRects[2][0], GameScreen.buttonRects[2][1], GameScreen.buttonRects[2][2], GameScreen.buttonRects[2][3]);
    	}
    }

    private void loadCard(int i) {
        cardRankLevels[i] = -1;
        resultScores[i] = -1;
        Number n;
        n = storage.readNumberFile("rcR"+i);
        Number s = storage.readNumberFile("rcS"+i);
        String str = storage.readStringFile("rcS"+i+"_string");
        if (n != null  && n.intValue() >= 0 && s != null && s.intValue() >= 0) {
            cardRankLevels[i] = n.intValue();
            resultScores[i] = s.intValue();
            if (str != null) {
                resultScores[i] = Long.parseLong(str);
            }
        }
    }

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
            Context ctx = host.activity.getApplicationContext();
            bgTexture = new Texture(drawer, ctx, "r000");
        }
    }

    public void buildShareText(int i) {
    	int r = cardRankLevels[i];
    	String[] m = {"50", "30", "15", "10", "5", "1", "0.1"};
    	if (GameManager.isJapanese) host.tweetText = config.titleJp + "\nランク上位" + m[r] + "%認定カード!\n\nhttp://studio.example\n↑無料ゲーム!";
        else if (GameManager.isKorean) host.tweetText = config.titleEn + "\n순위 상위" + m[r] + "%인증 CARD!\n\nhttp://studio.example/k\n↑무료 게임!";
        else host.tweetText =  config.titleEn + "\nRank Top "+ m[r] +"%CARD!\n\nhttp://studio.example/e\n↑FreeGame!";
    	storage.postTweet("gkc"+i);
    }
}
