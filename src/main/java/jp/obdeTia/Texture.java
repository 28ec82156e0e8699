/*
 * Wraps one OpenGL ES texture made from a given bitmap, a named drawable or external PNG, one
 * rendered string, or a strip of the digits 0 to 9. Each constructor builds a Bitmap, padded to
 * power-of-two sides where needed, and uploadTexture hands it to GL through the shared
 * GameManager.gl11, recording the padded size while size keeps the logical one. draw and
 * drawFromArray turn a quad and a pixel sub-rectangle into 0..1 coordinates, permute corners by
 * orientation and draw a triangle fan. reload rebuilds named-image textures; delete frees the GL
 * name.
 */
package jp.obdeTia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class Texture {

	/**
	 * Padded bitmap size in pixels, the divisors that turn pixel rectangles into texture
	 * coordinates.
	 */
	private int textureId;
	private int textureWidth;
	private int textureHeight;

    /**
     * True only for textures built from a named image, which reload can rebuild.
     */
    boolean fromResource = false;
    private String name = "";
    /**
     * Zero for images; text and digit textures store their render scale so draw divides the quad
     * size by it.
     */
    float scale = 0;

    /**
     * Four 2D corners each, overwritten on every draw before being handed to GL.
     */
    private float[] vertices = new float[8];
    private float[] texCoords = new float[8];

    /**
     * Logical size before padding; for text, measured width divided by scale and the point size as
     * height.
     */
    public Size size;

    int cellWidth;
    int cellHeight;

    /**
     * Set when no bitmap was produced; no GL texture is then created and textureId stays 0.
     */
    boolean failed = false;

	private TextRenderer graphics;

	public Texture(TextRenderer graphics, Bitmap bitmap) {
		this.graphics = graphics;
		// padBitmap may recycle the passed bitmap and upload a padded copy instead.
		uploadTexture(padBitmap(bitmap));
	}

	public Texture(TextRenderer graphics, int pointSize, float scale) {
		this.graphics = graphics;
		uploadTexture(renderDigits(pointSize, scale));
	}

	public Texture(TextRenderer graphics, String text, int pointSize, float scale, Typeface typeface) {
		this.graphics = graphics;
		if(GameSettings.devMode){
			Log.v("MemoryInfo", "String");
		}
		uploadTexture(renderText(text, pointSize, scale, typeface));
	}

	public Texture(TextRenderer graphics, Context context, String resource) {
		this.graphics = graphics;
		uploadTexture(loadBitmap(context, resource));
		fromResource = true;
	}

	/**
	 * Generates one texture name, binds it on unit 0, uploads level 0 and sets linear filtering;
	 * the texture stays bound afterwards.
	 */
	private void uploadTexture(Bitmap bitmap) {
	    if(bitmap == null){
	    	failed = true;
	    	return;
	    }

	    textureWidth = bitmap.getWidth();
	    textureHeight = bitmap.getHeight();

	    int[] textureId = new int[1];
		GameManager.gl11.glGenTextures(1, textureId, 0);
		GameManager.gl11.glActiveTexture(GL10.GL_TEXTURE0);
		GameManager.gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		GameManager.gl11.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GameManager.gl11.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

	    this.textureId = textureId[0];
	    if(GameSettings.devMode){
		    Log.v("MemoryInfo", "↓" + name);
		    graphics.logMemoryInfo();
	    }
	}

	private boolean isPowerOfTwo(int val) {
		// Subtracting 1 flips the lowest set bit and all bits below it, so the AND is zero only
		// for powers of two: 64 & 63 = 0, but 96 & 95 = 64.
		return val > 0 && ( ( val -1 ) & val ) == 0;
    }

	/**
	 * Checks the same two places loadBitmap reads: a drawable of that name, then a .png of that
	 * name in the external files directory.
	 */
	public static boolean imageExists(Context context, String resource){
		if(context.getResources().getIdentifier(resource, "drawable", context.getPackageName()) > 0){
			return true;
		}
		return new File(context.getExternalFilesDir(null) + "/" + resource + ".png").exists();
	}

	private int maxOf(int ... values) {
		// Starts at 0, so an empty or all-negative list gives 0.
		int result = 0;
		for (int i = 0; i < values.length; i++) {
			result = Math.max(result, values[i]);
		}
		return result;
	}

	private int nextPowerOfTwo(int ... values){
		int maxOfValues = maxOf(values);

		// Powers of two and non-positive values come back unchanged; otherwise the first 1 << i
		// from 4 upward that exceeds the max is returned, e.g. 100 gives 128 and 3 gives 4, and
		// anything above 1 << 30 gets 1 << 30.
		if(isPowerOfTwo(maxOfValues) || maxOfValues <= 0){
			return maxOfValues;
		}else{
			int result = 0;
			for(int i = 2; i < 31; i++){
				result = 1 << i;
				if(result > maxOfValues){
					return result;
				}
			}
			return result;
		}
	}

	/**
	 * Records the unpadded size, then copies a non-power-of-two image into the top-left of a
	 * transparent ARGB_8888 bitmap rounded up per side, e.g. 300x200 into 512x256, and recycles
	 * the original; only the 300 by 200 pixel region holds the image.
	 */
	private Bitmap padBitmap(Bitmap bitmap){
		name = "";
		if(bitmap != null){
	    	int width = bitmap.getWidth();
	    	int height = bitmap.getHeight();
	        size = new Size(width, height);

	        if(!isPowerOfTwo(height) || !isPowerOfTwo(width)){
		        int newWidth = nextPowerOfTwo(width);
		        int newHeight = nextPowerOfTwo(height);

		        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

		        Canvas canvas = new Canvas(newBitmap);
		        canvas.drawBitmap(bitmap, 0, 0, null);

		        bitmap.recycle();

		        bitmap = newBitmap;
	        }

		}else{
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Same size rule as renderText without drawing: text measured at pointSize * scale, width
	 * divided back by scale, e.g. 120 px at scale 2 gives 60.
	 */
	public static Size measureSize(String text, int pointSize, float scale, Typeface typeface){
		Paint paint = new Paint();
		paint.setTextSize(pointSize * scale);
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);

		return new Size((int)(paint.measureText(text) / scale), pointSize);
	}

	private Bitmap loadBitmap(Context context, String resource) {
    	name = resource;
        int resId = context.getResources().getIdentifier(resource, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the file's pixel size with no density scaling; a useHalfSize of n
        // above 0 sets inSampleSize to 2n, so 1 halves each side and size records the reduced
        // size.
        options.inScaled = false;
        if(graphics.useHalfSize > 0){
        	options.inSampleSize = graphics.useHalfSize * 2;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

        // fall back to a PNG in the app's external files directory
        if(bitmap == null){
        	bitmap = BitmapFactory.decodeFile(context.getExternalFilesDir(null) + "/" + resource + ".png", options);
        }

        if(bitmap != null){
	    	int width = bitmap.getWidth();
	    	int height = bitmap.getHeight();
	        size = new Size(width, height);

	        if(!isPowerOfTwo(height) || !isPowerOfTwo(width)){
		        int newWidth = nextPowerOfTwo(width);
		        int newHeight = nextPowerOfTwo(height);

		        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

		        Canvas canvas = new Canvas(newBitmap);
		        canvas.drawBitmap(bitmap, 0, 0, null);

		        bitmap.recycle();

		        bitmap = newBitmap;
	        }

        }else{
        	bitmap = null;
        }
        return bitmap;
	}

	public int getWidth() {
		return textureWidth;
	}

	/**
	 * Each cell is the widest digit plus 1 pixel, and digit i is drawn at x = i * width with its
	 * baseline at -ascent so the ascent starts at row 0; e.g. a widest digit of 20 gives cells of
	 * 21 and a 210-wide strip in a 256-wide texture.
	 */
	Bitmap renderDigits(int pointSize, float scale){
		this.scale = scale;

		Paint paint = new Paint();
		paint.setTextSize(pointSize * scale);
		paint.setAntiAlias(true);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);

		int width = 0;
		for(int i = 0; i < 10; i++){
			int current = (int)paint.measureText("" + i);
			if(width < current){
				width = current;
			}
		}
		width += 1;
		cellWidth = width;
		// cellHeight comes from the cell width divided by scale, not from the font height.
		cellHeight = (int)(width / scale);

		int newWidth = nextPowerOfTwo(width * 10);
		int newHeight = nextPowerOfTwo((int)(pointSize * scale));
		Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		for(int i = 0; i < 10; i++){
			canvas.drawText("" + i, i * width, (int)-paint.ascent(), paint);
		}

		return newBitmap;
	}

	/**
	 * The bitmap is sized from the scaled text, e.g. pointSize 16 at scale 2 renders at 32 px into
	 * a 32-high texture, while size keeps the unscaled 16.
	 */
	Bitmap renderText(String text, int pointSize, float scale, Typeface typeface){
		this.scale = scale;

		Paint paint = new Paint();
		paint.setTextSize(pointSize * scale);
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setARGB(0xff, 0xff, 0xff, 0xff);

		size = new Size((int)(paint.measureText(text) / scale), pointSize);

		int newWidth = nextPowerOfTwo((int)paint.measureText(text));
		int newHeight = nextPowerOfTwo((int)(pointSize * scale));
		Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		canvas.drawText(text, 0, (int)-paint.ascent(), paint);

		return newBitmap;
	}

	public void delete(){
		int[] textureId = new int[1];
		textureId[0] = this.textureId;
        GameManager.gl11.glDeleteTextures(1, textureId, 0);
	    if(GameSettings.devMode){
	        Log.v("MemoryInfo", "deleteTexture " + name);
	    }
	}

	public void draw(float x, float y, float width, float height, float textureX, float textureY, float textureWidth, float textureHeight, int orientation){
		// Width and height are divided by the render scale, e.g. 64 at scale 2 gives a 32-wide
		// quad, matching the logical size of text rendered at double resolution.
		if(scale != 0){
			width /= scale;
			height /= scale;
		}
		// Texture corners are fixed per index (0 at textureX,textureY; 1 at
		// textureX,textureY+textureHeight; 2 at the far corner; 3 at
		// textureX+textureWidth,textureY), so orientation only picks the screen corner for each
		// index: 0 and 3 put index 0 at (x,y), 2 at (x+width,y), 1 at (x,y+height), 5 at
		// (x+width,y+height).
		if(orientation == 0 || orientation == 3){
			vertices[0] = x;         vertices[1] = y;
			vertices[2] = x;         vertices[3] = y + height;
			vertices[4] = x + width; vertices[5] = y + height;
			vertices[6] = x + width; vertices[7] = y;
		}else if(orientation == 2){
			vertices[6] = x;         vertices[7] = y;
			vertices[4] = x;         vertices[5] = y + height;
			vertices[2] = x + width; vertices[3] = y + height;
			vertices[0] = x + width; vertices[1] = y;
		}else if(orientation == 1){
			vertices[2] = x;         vertices[3] = y;
			vertices[0] = x;         vertices[1] = y + height;
			vertices[6] = x + width; vertices[7] = y + height;
			vertices[4] = x + width; vertices[5] = y;
		}else if(orientation == 5){
			vertices[4] = x;         vertices[5] = y;
			vertices[6] = x;         vertices[7] = y + height;
			vertices[0] = x + width; vertices[1] = y + height;
			vertices[2] = x + width; vertices[3] = y;
		}else if(orientation == 4){
			// width and height swapped
			vertices[6] = x;         vertices[7] = y;
			// Index 0 lands at (x, y+width), so the quad spans height along x and width along y;
			// orientation 6 puts it at (x+height, y).
			vertices[0] = x;         vertices[1] = y + width;
			vertices[2] = x + height; vertices[3] = y + width;
			vertices[4] = x + height; vertices[5] = y;
		}else if(orientation == 6){
			// width and height swapped
			vertices[2] = x;         vertices[3] = y;
			vertices[4] = x;         vertices[5] = y + width;
			vertices[6] = x + height; vertices[7] = y + width;
			vertices[0] = x + height; vertices[1] = y;
		}

		// Pixel rectangle to 0..1 coordinates using the padded size, e.g. textureX 0 and
		// textureWidth 300 on a 512 texture span u from 0 to about 0.586.
		texCoords[0] = texCoords[2] = textureX / this.textureWidth;
		texCoords[1] = texCoords[7] = textureY / this.textureHeight;

		texCoords[3] = texCoords[5] = (textureY + textureHeight) / this.textureHeight;
		texCoords[4] = texCoords[6] = (textureX + textureWidth) / this.textureWidth;

		GameManager.gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		GameManager.gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, graphics.toVertexBuffer(vertices));
		GameManager.gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, graphics.toTexCoordBuffer(texCoords));
		GameManager.gl11.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

	/**
	 * Only named-image textures are rebuilt, by decoding the image again and uploading it under a
	 * new texture name; rendered text and passed bitmaps are not rebuilt.
	 */
	public void reload(Context context) {
	    if(GameSettings.devMode){
	    	graphics.logMemoryInfo();
	        Log.v("MemoryInfo", " remake " + name);
	    }
		if(fromResource){
			uploadTexture(loadBitmap(context, name));
		}
	}

	/**
	 * Takes the caller's four corners in order and only permutes them by orientation as draw does;
	 * scale isn't applied, and 4 and 6 swap no sides, only the corner order.
	 */
	public void drawFromArray(float[] vertices, float textureX, float textureY, float textureWidth, float textureHeight, int orientation){
		if(orientation == 0 || orientation == 3){
			this.vertices[0] = vertices[0]; this.vertices[1] = vertices[1];
			this.vertices[2] = vertices[2]; this.vertices[3] = vertices[3];
			this.vertices[4] = vertices[4]; this.vertices[5] = vertices[5];
			this.vertices[6] = vertices[6]; this.vertices[7] = vertices[7];
		}else if(orientation == 2){
			this.vertices[6] = vertices[0]; this.vertices[7] = vertices[1];
			this.vertices[4] = vertices[2]; this.vertices[5] = vertices[3];
			this.vertices[2] = vertices[4]; this.vertices[3] = vertices[5];
			this.vertices[0] = vertices[6]; this.vertices[1] = vertices[7];
		}else if(orientation == 1){
			this.vertices[2] = vertices[0]; this.vertices[3] = vertices[1];
			this.vertices[0] = vertices[2]; this.vertices[1] = vertices[3];
			this.vertices[6] = vertices[4]; this.vertices[7] = vertices[5];
			this.vertices[4] = vertices[6]; this.vertices[5] = vertices[7];
		}else if(orientation == 5){
			this.vertices[4] = vertices[0]; this.vertices[5] = vertices[1];
			this.vertices[6] = vertices[2]; this.vertices[7] = vertices[3];
			this.vertices[0] = vertices[4]; this.vertices[1] = vertices[5];
			this.vertices[2] = vertices[6]; this.vertices[3] = vertices[7];
		}else if(orientation == 4){
			this.vertices[6] = vertices[0]; this.vertices[7] = vertices[1];
			this.vertices[0] = vertices[2]; this.vertices[1] = vertices[3];
			this.vertices[2] = vertices[4]; this.vertices[3] = vertices[5];
			this.vertices[4] = vertices[6]; this.vertices[5] = vertices[7];
		}else if(orientation == 6){
			this.vertices[2] = vertices[0]; this.vertices[3] = vertices[1];
			this.vertices[4] = vertices[2]; this.vertices[5] = vertices[3];
			this.vertices[6] = vertices[4]; this.vertices[7] = vertices[5];
			this.vertices[0] = vertices[6]; this.vertices[1] = vertices[7];
		}

		texCoords[0] = texCoords[2] = textureX / this.textureWidth;
		texCoords[1] = texCoords[7] = textureY / this.textureHeight;

		texCoords[3] = texCoords[5] = (textureY + textureHeight) / this.textureHeight;
		texCoords[4] = texCoords[6] = (textureX + textureWidth) / this.textureWidth;

		GameManager.gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		GameManager.gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, graphics.toVertexBuffer(this.vertices));
		GameManager.gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, graphics.toTexCoordBuffer(texCoords));
		GameManager.gl11.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}

	/**
	 * Padded height, which may exceed size.height.
	 */
	public int getHeight() {
		return textureHeight;
	}

}
