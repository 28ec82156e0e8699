/*
 * Holds a frame number starting at -1, a color index, a position and a scale.
 */
package jp.obdeTia;

class Metrics {
	int frame=-1;
	int colorIndex;
	float x;
	float y;
	float scale;
}
