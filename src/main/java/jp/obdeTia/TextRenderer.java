/*
 * Draws text, digit strings, glyph textures and flat shapes through the fixed-function OpenGL ES
 * context held by GameManager, and builds the orthographic projection that fits the configured
 * game size onto the screen. init must run before any drawing. It computes the fit scale and
 * letterbox margins, publishes view bounds on GameManager, sets default colour, blending and
 * projection, allocates the text cache and starts a TextRendererUpdater thread. Strings are
 * rendered into Texture objects and kept in a fixed-size cache of parallel key and glyph arrays.
 * Entries are reused on an exact string match, and the whole cache is wiped when it fills. Offset
 * and design-size setters each re-run updateProjection.
 */
package jp.obdeTia;

import android.app.ActivityManager;
import android.graphics.Typeface;
import android.util.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextRenderer {

    /**
     * Letterbox margins in game units: the unused screen space on each side divided by scale, set
     * by init.
     */
    public float marginX;
    public float marginY;
    public int digitSize;
    private int digitIndex;
    /**
     * Parallel to keys: glyphs[i] holds the texture rendered for keys[i]. Both are filled from
     * slot 0 upward and emptied only all at once by clearCache.
     */
    public Texture[] glyphs;
    /**
     * Reusable buffers that are refilled from index 0 on each call, so they must already have room
     * for the largest array passed in.
     */
    FloatBuffer texCoordBuffer;
    public String[] keys;
    public int orientation;
    public Texture numberGlyph;
    public float offsetX;
    public float offsetY;
    /**
     * Screen pixels per game unit, taken as the smaller axis ratio so the whole game area fits on
     * screen.
     */
    public float scale;
    public int textSize;
    public Typeface typeface;
    /**
     * When positive, textures are treated as half resolution: logical sizes are doubled and source
     * rectangles are halved with a one-pixel inset.
     */
    public int useHalfSize;
    public float viewWidth;
    public float viewHeight;
    /**
     * Zoom percentages used by updateProjection, where 100 means no zoom.
     */
    public float designWidth;
    public float designHeight;
    FloatBuffer vertexBuffer;
    /**
     * Scratch vertex array of four x,y pairs shared by the rectangle helpers.
     */
    private float[] quadCoords;

    /**
     * Sizes the cache arrays when init runs; raising it afterwards would make the slot loops index
     * past the array ends.
     */
    public static int maxSlots = 40;

    GameManager game;

    private GameSettings config;
    String languageCode;

    public TextRenderer(GameManager game) {
        this.useHalfSize = 0;

        this.quadCoords = new float[8];
        this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

        this.game = game;

        this.config = this.game.config;
    }

    // Returns the slot holding the string, creating its texture in the first free slot;
    // returns maxSlots when the cache is full.
    private int allocateSlot(String text) {
        // Linear scan that stops at the first null slot or exact match. Because slots are only
        // freed all together, a null means no later slot holds the string. Example: with keys
        // {"A","B",null,...}, text "C" is stored and returned at 2, while "B" returns 1 without
        // making a new texture.
        int i;
        for (i = 0; i < maxSlots; i++) {
            if (this.keys[i] == null) {
                this.keys[i] = text;
                this.glyphs[i] = new Texture(this, text, this.textSize, this.scale, this.typeface);
                break;

            }

            if (text.equals(this.keys[i])) {
                break;
            }
        }

        return i;
    }

    /**
     * Uses cellWidth as the source slice per digit and cellHeight as the step between drawn
     * digits.
     */
    public float drawNumber(long number, float xPos, float yPos) {
        return drawDigits(this.numberGlyph, number, xPos, yPos, this.numberGlyph.cellWidth, this.numberGlyph.cellHeight);
    }

    /**
     * Measures with the current size, scale and typeface without touching the cache.
     */
    public float getTextWidth(String text) {
        return Texture.measureSize(text, this.textSize, this.scale, this.typeface).width;
    }

    public float drawText(String text, float x, float y) {
        return drawTextMode(text, x, y, 0);
    }

    /**
     * Returns the x where following text should continue. Null or empty text returns x unchanged.
     * Align 0 draws left-aligned and returns x plus the width. Align 1 centres on x and returns
     * the right edge. Any other align returns 0.
     */
    public float drawTextMode(String text, float x, float y, int align) {
        if ((text == null) || (text.length() == 0)) {
        } else {
            int i = allocateSlot(text);


            if (i < maxSlots) {
                if (align == 0) {
                    drawGlyph(this.glyphs[i], x, y);
                    x += this.glyphs[i].size.width;
                } else if (align == 1) {
                    drawGlyphCentered(this.glyphs[i], x, y);


                    x = x + this.glyphs[i].size.width / 2;
                } else {
                    return 0;
                }
            } else {
                // Cache full: wipe every slot and retry. After clearing, slot 0 is free, so the
                // recursive call finds room and draws.
                clearCache();
                x = drawTextMode(text, x, y, align);
            }
        }

        return x;
    }

    /**
     * Draws from a strip texture where digit d sits at source x d*digitWidth, placing the ones
     * digit rightmost. Example: 305 has len 3, so 5 goes at xPos+2*spacing, 0 at xPos+spacing and
     * 3 at xPos, and the method returns xPos+3*spacing.
     */
    public float drawDigits(Texture texture, long number, float xPos, float yPos, int digitWidth, int digitSpacing) {
        int len = String.valueOf(number).length();

        for (this.digitIndex = 0; this.digitIndex < len; this.digitIndex = this.digitIndex + 1) {
            texture.draw(xPos + (len - this.digitIndex - 1) * digitSpacing, yPos, digitWidth, texture.getHeight(), number % 10L * digitWidth, 0.0F, digitWidth, texture.getHeight(), this.orientation);

            number /= 10L;
        }

        return len * digitSpacing + xPos;
    }

    /**
     * put writes from the current position, which the previous call left at 0; rewinding
     * afterwards lets GL read from the first coordinate.
     */
    public FloatBuffer toVertexBuffer(float[] vertexCoords) {
        ((Buffer) this.vertexBuffer.put(vertexCoords)).position(0);
        return this.vertexBuffer;
    }

    public void init() {
        int width = this.config.width;
        int height = this.config.height;


        // Example: a 1200x1920 screen for a 540x960 game gives ratios 2.22 and 2.0. Scale is then
        // 2.0, marginX is (1200-1080)/2/2 = 30 game units and marginY is 0.
        float scaleX = (float) GameManager.screenWidth / width;
        float scaleY = (float) GameManager.screenHeight / height;

        if (scaleX > scaleY) {
            this.scale = scaleY;
        } else {
            this.scale = scaleX;
        }

        this.marginX = (GameManager.screenWidth - width * this.scale) / 2.0f / this.scale;
        this.marginY = (GameManager.screenHeight - height * this.scale) / 2.0f / this.scale;


        GameManager.viewWidth = width;
        GameManager.viewHeight = height;


        // In landscape only the horizontal margin widens the view, and in portrait only the
        // vertical one. Each margin is dropped when the config disallows it and capped at 44. With
        // marginX 30 in landscape, viewWidth becomes 540+2*30 = 600.
        if (this.game.isLandscape) {

            GameManager.viewMarginX = (int) this.marginX;


            if (!this.config.allowX) {
                GameManager.viewMarginX = 0;
            }
            if (GameManager.viewMarginX > 44) {
                GameManager.viewMarginX = 44;
            }

            GameManager.viewWidth = (width + GameManager.viewMarginX * 2);


        } else {

            GameManager.viewMarginY = (int) this.marginY;

            if (!this.config.allowY) {
                GameManager.viewMarginY = 0;
            }

            if (GameManager.viewMarginY > 44) {
                GameManager.viewMarginY = 44;
            }

            GameManager.viewHeight = height + GameManager.viewMarginY * 2;

        }

        GameManager.gameWidth = this.config.width;
        GameManager.gameHeight = this.config.height;
        // The visible bounds extend past the game area by the margins; for example, viewMarginX 30
        // with gameWidth 540 gives viewLeft -30 and viewRight 570.
        GameManager.viewLeft = 0 - GameManager.viewMarginX;
        GameManager.viewTop = 0 - GameManager.viewMarginY;
        GameManager.viewRight = GameManager.gameWidth + GameManager.viewMarginX;
        GameManager.viewBottom = GameManager.gameHeight + GameManager.viewMarginY;

        this.game.dataManager.initViewportBuffers();


        setColor(255.0F, 255.0F, 255.0F, 255.0F);


        setBlendMode(0);
        setOrientation(0);
        setOffset(0.0F, 0.0F);

        // A design size of 100 by 100 percent gives zero extra width and height in
        // updateProjection, so the projection covers exactly the game area plus margins.
        setDesignSize(width, height, 100.0F, 100.0F);
        updateProjection();
        GameManager.gl11.glClearColor(0.5F, 0.5F, 0.5F, 1.0F);
        GameManager.gl11.glClear(GL10.GL_COLOR_BUFFER_BIT);


        GameManager.gl11.glEnable(GL10.GL_BLEND);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
        GameManager.gl11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GameManager.gl11.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Read by the TextRendererUpdater thread, so it is assigned before that thread starts
        // below.
        this.languageCode = this.game.languageCode;
        GameManager.gl11.glShadeModel(GL10.GL_FLAT);
        GameManager.gl11.glDisable(GL10.GL_DEPTH_TEST);
        GameManager.gl11.glDisable(GL10.GL_LIGHTING);
        this.keys = new String[maxSlots];
        this.glyphs = new Texture[maxSlots];

        for (int i = 0; i < maxSlots; i++) {

            this.keys[i] = null;
            this.glyphs[i] = null;
        }

        // Runs once in the background and can replace scale after init has already used it for the
        // margins.
        Thread thread = new Thread(new TextRendererUpdater(this));
        thread.start();
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
        updateProjection();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        // Channels are 0 to 255 and are converted to 16.16 fixed point, where 65536 means 1.0: 255
        // gives 65536 and 128 gives 32896. The cast applies before multiplying, so any fractional
        // input is truncated.
        GameManager.gl11.glColor4x((int) red * 65536 / 255, (int) green * 65536 / 255, (int) blue * 65536 / 255, (int) alpha * 65536 / 255);
    }

    public void setBlendMode(int mode) {
        // Modes: 0 is normal alpha, 1 and 4 are additive, 2 multiplies by source colour, 3 adds
        // with inverted destination, 5 is premultiplied alpha, 6 writes zero and 7 keeps only the
        // inverted destination. Any other value leaves the current blend function in place.
        if (mode == 0) {
            GameManager.gl11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else if (mode == 1) {
            GameManager.gl11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else if (mode == 2) {
            GameManager.gl11.glBlendFunc(GL10.GL_ZERO, GL10.GL_SRC_COLOR);
        } else if (mode == 4) {
            GameManager.gl11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else if (mode == 5) {
            GameManager.gl11.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else if (mode == 3) {
            GameManager.gl11.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
        } else if (mode == 6) {
            GameManager.gl11.glBlendFunc(GL10.GL_ZERO, GL10.GL_ZERO);
        } else if (mode == 7) {
            GameManager.gl11.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ZERO);
        }
    }

    public void drawGlyph(Texture texture, float x, float y) {
        texture.draw(x, y, texture.getWidth(), texture.getHeight(), 0.0F, 0.0F, texture.getWidth(), texture.getHeight(), this.orientation);
    }

    public void drawGlyphScaled(Texture texture, float xPos, float yPos, float scaleX, float scaleY) {
        // scaleX and scaleY are percentages. In half-size mode the logical size is twice the
        // texture size, so a 64-wide texture at 50 draws 64 wide.
        if (this.useHalfSize > 0) {
            drawGlyphRaw(texture, xPos, yPos, texture.getWidth() * 2 * scaleX / 100.0F, texture.getHeight() * 2 * scaleY / 100.0F, 0, 0, texture.getWidth() * 2, texture.getHeight() * 2);
        } else {
            drawGlyphRaw(texture, xPos, yPos, texture.getWidth() * scaleX / 100.0F, texture.getHeight() * scaleY / 100.0F, 0, 0, texture.getWidth(), texture.getHeight());
        }
    }

    /**
     * Example in half-size mode: source x 0 and source width 128 become 0.5 and 63 in the texture.
     */
    public void drawGlyphRaw(Texture texture, float xPos, float yPos, float width, float height, float srcX, float srcY, float srcWidth, float srcHeight) {
        if (this.useHalfSize > 0) {
            // Half-size textures: map source coordinates to the half-resolution texture with a one-pixel inset
            texture.draw(xPos, yPos, width, height, (1 + srcX) / 2, (1 + srcY) / 2, (srcWidth - 2.0F) / 2, (srcHeight - 2.0F) / 2, this.orientation);
        } else {
            texture.draw(xPos, yPos, width, height, srcX, srcY, srcWidth, srcHeight, this.orientation);
        }
    }

    public void drawGlyphAt(Texture texture, int xPos, int yPos) {
        drawGlyphRaw(texture, xPos, yPos, texture.getWidth(), texture.getHeight(), 0, 0, texture.getWidth(), texture.getHeight());
    }

    /**
     * Uses the same source mapping as drawGlyphRaw, but the destination comes from a caller-built
     * coordinate array.
     */
    public void drawGlyphQuad(Texture texture, float[] rect, float srcX, float srcY, float srcWidth, float srcHeight) {
        if (this.useHalfSize > 0) {
            texture.drawFromArray(rect, (1 + srcX) / 2, (1 + srcY) / 2, (srcWidth - 2.0F) / 2, (srcHeight - 2.0F) / 2, this.orientation);
        } else {
            texture.drawFromArray(rect, srcX, srcY, srcWidth, srcHeight, this.orientation);
        }
    }

    public void drawVertices(float[] quadCoords, int vertexCount) {
        drawVertexArray(quadCoords, vertexCount, GL10.GL_TRIANGLE_FAN);
    }

    /**
     * Texturing is switched off so the shape takes the current glColor, then switched back on
     * because glyph drawing relies on it.
     */
    public void drawVertexArray(float[] quadCoords, int vertexCount, int mode) {
        GameManager.gl11.glDisable(GL10.GL_TEXTURE_2D);
        GameManager.gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, toVertexBuffer(quadCoords));
        GameManager.gl11.glDrawArrays(mode, 0, vertexCount);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
    }

    public float getTextHeight(String text) {
        return Texture.measureSize(text, this.textSize, this.scale, this.typeface).height;
    }

    public FloatBuffer toTexCoordBuffer(float[] texCoords) {
        ((Buffer) this.texCoordBuffer.put(texCoords)).position(0);
        return this.texCoordBuffer;
    }

    /**
     * extraWidth is the number of game units the zoom adds: width 540 with designWidth 50 gives
     * 540*100/50-540 = 540. That extra width is split left and right in the ratio viewWidth to
     * width-viewWidth. Offsets shift the view, and margins widen it on both sides.
     */
    public void updateProjection() {
        int width = this.config.width;
        int height = this.config.height;

        GameManager.gl11.glMatrixMode(GL10.GL_PROJECTION);
        GameManager.gl11.glLoadIdentity();

        float extraWidth = (width * 100) / this.designWidth - width;
        float extraHeight = (height * 100) / this.designHeight - height;
        float left = -extraWidth * this.viewWidth / width - this.offsetX - this.marginX * 100 / this.designHeight;
        float right = extraWidth * (width - this.viewWidth) / width + width - this.offsetX + this.marginX * 100 / this.designHeight;
        float bottom = height + (height - this.viewHeight) * extraHeight / height - this.offsetY + this.marginY * 100 / this.designHeight;
        float top = -extraHeight * this.viewHeight / height - this.offsetY - this.marginY * 100 / this.designHeight;


        // bottom is greater than top, so y grows downward like screen coordinates. With near 1 and
        // far -1, z 0 stays inside the clip range.
        GameManager.gl11.glOrthof(left, right, bottom, top, 1.0f, -1.0f);
    }

    public void setDesignSize(float deviceWidth, float deviceHeight, float designWidth, float designHeight) {
        this.viewWidth = deviceWidth;
        this.viewHeight = deviceHeight;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        updateProjection();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Shifts left by half the text width so that xPos becomes the horizontal centre.
     */
    public void drawGlyphCentered(Texture texture, float xPos, float yPos) {
        texture.draw(xPos - texture.size.width / 2, yPos, texture.getWidth(), texture.getHeight(), 0.0F, 0.0F, texture.getWidth(), texture.getHeight(), this.orientation);
    }

    /**
     * Behaves exactly like allocateSlot, so looking up an unknown string also renders and stores
     * it, and the result is maxSlots when the cache is full.
     */
    public int findSlot(String text) {
        return allocateSlot(text);
    }

    /**
     * Calls delete on every cached texture and empties every key, so the next allocation starts
     * again at slot 0.
     */
    public void clearCache() {
        for (int i = 0; i < maxSlots; i++) {
            this.keys[i] = null;
            if (this.glyphs[i] != null) {
                    this.glyphs[i].delete();
            }
            this.glyphs[i] = null;
        }
    }

    /**
     * Vertices run top-left, bottom-left, top-right, bottom-right, the zigzag order a triangle
     * strip needs to form two triangles.
     */
    public void drawFilledRect(float x, float y, float width, float height) {
        this.quadCoords[0] = x;
        this.quadCoords[1] = y;
        this.quadCoords[2] = x;
        this.quadCoords[3] = (y + height);
        this.quadCoords[4] = (x + width);
        this.quadCoords[5] = y;
        this.quadCoords[6] = (x + width);
        this.quadCoords[7] = (y + height);
        GameManager.gl11.glDisable(GL10.GL_TEXTURE_2D);
        GameManager.gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, toVertexBuffer(this.quadCoords));
        GameManager.gl11.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Builds the digit texture at the current scale; drawNumber relies on this having run first.
     */
    public void setDigitSize(int value) {
        this.digitSize = value;
        this.numberGlyph = new Texture(this, this.digitSize, this.scale);
    }

    /**
     * Rebuilds the digit texture at the current scale and digit size, for example after scale has
     * changed.
     */
    public void refreshNumberGlyph() {
        Log.v("MemoryInfo", "reMakeDebugMathString");
        this.numberGlyph = new Texture(this, this.digitSize, this.scale);
    }

    /**
     * Vertices go around the perimeter in order so the line loop closes back to the first corner.
     */
    public void drawRectOutline(float x, float y, float width, float height) {
        this.quadCoords[0] = x;
        this.quadCoords[1] = y;
        this.quadCoords[2] = x;
        this.quadCoords[3] = (y + height);
        this.quadCoords[4] = (x + width);
        this.quadCoords[5] = (y + height);
        this.quadCoords[6] = (x + width);
        this.quadCoords[7] = y;
        GameManager.gl11.glDisable(GL10.GL_TEXTURE_2D);
        GameManager.gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, toVertexBuffer(this.quadCoords));
        GameManager.gl11.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
        GameManager.gl11.glEnable(GL10.GL_TEXTURE_2D);
    }

    public void logMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) this.game.activity.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so dividing by 1024 twice gives whole megabytes, truncated.
        int i = (int) (memoryInfo.availMem / 1024L / 1024L);
        Log.v("MemoryInfo", "\u5229\u7528\u53ef\u80fd\u306a\u7a7a\u304d\u30e1\u30e2\u30ea[MB] = " + i);
    }
}
