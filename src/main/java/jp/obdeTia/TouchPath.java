/*
 * List of points for one pointer; the copy constructor builds a new list holding the same points.
 */
package jp.obdeTia;

import java.util.ArrayList;

public class TouchPath extends ArrayList {
	
	TouchPath() {
		super();
	}
	
	TouchPath(TouchPath other) {
		super(other);
	}
}
