package jp.obdeTia;

/** A touch area in GameManager.touchHead's circular list; markTouchedButtons marks those a touch falls in. */
public class TouchButton {
	public TouchButton next = null;
	public boolean enabled = true;
	public float left;
	public float top;
	public float width;
	public float height;
	/** 0 once touched */
	public int state = -1;
	/** the touch phase last seen on it: 0 down, 1 move, 2 up */
	public int lastPhase = -1;
	/** the phase that presses it */
	public int pressPhase;
	/** 0 = active */
	public int mode = 0;
	public boolean pressed = false;
}
