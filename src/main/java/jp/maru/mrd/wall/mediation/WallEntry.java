/*
 * Parses one tab-separated settings line into a provider name, an integer weight and optional
 * parameters.
 */
package jp.maru.mrd.wall.mediation;

import android.util.Log;

public class WallEntry {
	public String getParam(int key) {
		String result = null;
		if (_params != null && _params.length > key) {
			result = _params[key];
		} else if (Config.LOG_LEVEL_ >0){
			Log.e(Config.LOG_TAG_,"The key("+key+") does not exist in _params");
		}
		return result;
	}

	public String[] getParams() {
		return _params;
	}

	public String getProviderName() {
		return _providerName;
	}

	public int getWeight() {
		return _weight;
	}

	private String _providerName;
	private int _weight;
	private String[] _params;

	public WallEntry(String tabStr) {
		// The limit of 3 keeps every later field in split[2], so "gamefeat\t10\ta\tb" gives weight
		// 10 and params [a, b]; a missing or non-numeric weight throws.
		String[] split = tabStr.split("\t",3);
		_providerName = split[0];
		_weight = Integer.parseInt(split[1]);
		if (split.length > 2) {
			_params = split[2].split("\t");
		}
	}
}
