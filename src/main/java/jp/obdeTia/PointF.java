/*
 * Float position, used for touch points in game coordinates.
 */
package jp.obdeTia;

public class PointF {

	public float posX;
	public float posY;

	PointF(float posX, float posY) {
		this.posX = posX;
		this.posY = posY;
	}
}
