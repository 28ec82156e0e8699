package jp.brironor;

/**
 * One line of the shop's item text (GameProgress.setMessageLine): the words, the y where they are drawn
 * centred, the blue channel of their colour (255 draws white, 0 yellow) and whether a sale highlights them.
 */
public class Label {
    public String text;
    public int y;
    public float blue = 255.0F;
    public boolean highlighted;

    public Label(String text, int highlight, int y, int x) {
        this.text = text;
        this.highlighted = highlight != 0;
        this.y = y;
    }
}
