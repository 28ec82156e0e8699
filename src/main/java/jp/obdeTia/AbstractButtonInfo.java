/*
 * Holds the text, layout and animation state of a dialog with up to three buttons. labels,
 * buttonSprites and buttonLefts are indexed 0 to 2 in the order the constructor receives the
 * labels.
 */
package jp.obdeTia;

public abstract class AbstractButtonInfo {
    public String[] labels = new String[3];
    public String title;
    public boolean staysShown = false;
    public String message;
    public boolean drawnInGame = false;
    public boolean skipBackdropFade = false;
    public int[] buttonSprites = new int[3];
    public int shownFrames = 0;
    public int panelY;
    public int messageY;
    public int buttonRowY;
    public int backdropAlpha;
    public int closeFrames = -1;
    public int touchFrames = -1;
    public int touchedButton;
    public float[] buttonLefts = new float[3];

    /**
     * Subclasses override these hooks: ButtonZeroClickListener calls onAccept,
     * ButtonOneClickListener calls onCancel and ButtonTwoClickListener calls onNeutral.
     */
    public void onAccept() {
    }

    public void onCancel() {
    }

    public void onNeutral() {
    }

    public AbstractButtonInfo(String title, String message, String label0, String label1, String label2) {
        this.title = title;
        this.message = message;
        this.labels[0] = label0;
        this.labels[1] = label1;
        this.labels[2] = label2;
    }
}
