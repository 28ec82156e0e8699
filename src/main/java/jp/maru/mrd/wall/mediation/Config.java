/*
 * Reads optional BASE_URL and LOG_LEVEL overrides from a config.properties resource beside this
 * class when the class first loads, and exposes them as constants for the package.
 */
package jp.maru.mrd.wall.mediation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

abstract class Config {
	public static final String VERSION = "1.0.0";

	protected static final String BASE_URL_;
	protected static final String BASE_URL_DEFAULT = "https://mediation.astrsk.net/";
	protected static final String LOG_TAG_ = "jp.maru.mrd.wall.mediation";
	protected static final int LOG_LEVEL_;
	protected static final int LOG_LEVEL_DEFAULT = 0;

	static {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = Config.class.getResourceAsStream("config.properties");
			properties.load(in);
		} catch (Exception e) {
		} finally {
			if(in!=null) {try{in.close();}catch(IOException e){}}
		}
		String property;
		property = properties.getProperty("BASE_URL");
		BASE_URL_ = (property==null) ? BASE_URL_DEFAULT : property;
		property = properties.getProperty("LOG_LEVEL");
		int logLevel = LOG_LEVEL_DEFAULT;
		if (property != null) {
			try {
				logLevel = Integer.parseInt(property);
				// A negative or non-numeric level stays 0, which keeps every debug log gated on
				// LOG_LEVEL_ > 0 off.
				if (logLevel < 0) {
					logLevel = LOG_LEVEL_DEFAULT;
				}
			} catch (NumberFormatException e) {
			}
		}
		LOG_LEVEL_ = logLevel;
	}
}
