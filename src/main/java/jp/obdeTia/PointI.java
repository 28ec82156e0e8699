/*
 * Integer position; the constructor truncates float inputs toward zero.
 */
package jp.obdeTia;

public class PointI {

	public int posX;
	public int posY;

	PointI(float posX, float posY) {
		this.posX = (int) posX;
		this.posY = (int) posY;
	}
}
