/*
 * Holds four float measures and speed, direction and alpha, all integers starting at 0.
 */
package jp.obdeTia;

class Dimensions {
	float angle;
	float length;
	float width;
	float bottom;
	int speed = 0;
	int direction=0;
	int alpha=0;
}
