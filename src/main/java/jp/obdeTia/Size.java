/*
 * Mutable width and height pair, constructed only within its package.
 */
package jp.obdeTia;

public class Size {
	public int width = 0;
	public int height = 0;

	Size(int width, int height){
		this.width = width;
		this.height = height;
	}
}
