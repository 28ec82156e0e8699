package jp.obdeTia;

public abstract class AbstractButtonInfo {
    public String[] labels = new String[3];
    public String title;
    public boolean staysShown = false;
    public String message;
    public boolean drawnInGame = false;
    public boolean hidden = false;
    public int[] colors = new int[3];
    public int selectedIndex = 0;
    public int posX;
    public int posY;
    public int sizeW;
    public int sizeH;
    public int pressedIndex = -1;
    public int hoverIndex = -1;
    public int zOrder;
    public float[] scales = new float[3];
    public float[] alphas = new float[3];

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
