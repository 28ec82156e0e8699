/*
 * Cuts a string into tokens one call at a time, keeping the read position between calls. A token
 * is returned only when a delimiter follows it. Text after the last delimiter, and empty tokens,
 * yield null.
 */
package jp.obdeTia.util;

/**
 * 文字列の読取ツールクラス
 * 
 */
public class Tokenizer {
	
	String text = null;
	int position;
	
	/**
	 * コンストラクタ
	 * 
	 * @param text	読み取る文字列
	 */
	public Tokenizer(String text) {
		this.text = text;
		this.position = 0;
	}
	
	/**
	 * 次のトークン（文字列）を取り出す
	 * 
	 * @param delimiter	区切り文字列
	 * @return	次のトークン
	 */
	public String nextToken(String delimiter) {
		String result = null;
		// 区切り文字列チェック
		if ((text != null) && (delimiter != null) && (text.length() != 0)) {
			// 読み取り開始位置セット
			int start = position;
			// 読み取り終了位置セット
			position = text.indexOf(delimiter, start);
			if ((position >= 0) &&
					(start >= 0) &&
					(position > start) &&
					text.length() >= position) {
				// For "a,b" with ",": start 0 finds the comma at 1, returns "a", and moves the
				// position to 2.
				result = text.substring(start, position);
				position += delimiter.length();
			} else {
				// No delimiter moves the position to the end, so later calls return null. An empty
				// token, as in "a,,b", skips past the delimiter and returns null.
				position = (position < 0) ? text.length() : position + delimiter.length();
			}
		}

		return result;
	}
}
