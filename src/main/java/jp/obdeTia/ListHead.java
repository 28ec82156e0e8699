package jp.obdeTia;

public class ListHead {
	/** head of a linked list */
	public Object head = null;
}
