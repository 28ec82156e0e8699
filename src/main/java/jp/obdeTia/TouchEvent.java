package jp.obdeTia;

import java.util.ArrayList;

public class TouchEvent {

	/** number of pointers in the event */
	int pointerCount;
	int action;
	ArrayList points = new ArrayList();
}
