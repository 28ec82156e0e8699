/*
 * Writes debug messages to the platform log under the tag "mydebug", but only while
 * GameSettings.devMode is set. Each overload with more than one argument joins its first two with
 * a comma and calls the overload with one fewer argument. The chain therefore ends in the
 * single-argument form.
 */
package jp.obdeTia;

import android.util.Log;

public class DebugLog
{
   public static void log(Object value)
    {
        // The "" + value concatenation turns a null into the text "null" instead of throwing.
        if (GameSettings.devMode)
            Log.d("mydebug", "" + value);
    }

    public static void log(Object value, Object value1)
    {
        if (GameSettings.devMode)
            log(value + "," + value1);
    }

    /**
     * Example: log("a", 1, true) becomes log("a,1", true), then log("a,1,true"), which writes
     * "a,1,true".
     */
    public static void log(Object value, Object value1, Object value2)
    {
        if (GameSettings.devMode)
            log(value + "," + value1, value2);
    }

    public static void log(Object value, Object value1, Object value2, Object value3)
    {
        if (GameSettings.devMode)
            log(value + "," + value1, value2, value3);
    }

    public static void log(Object value, Object value1, Object value2, Object value3, Object value4)
    {
        if (GameSettings.devMode)
            log(value + "," + value1, value2, value3, value4);
    }

    public static void log(Object value, Object value1, Object value2, Object value3, Object value4, Object value5)
    {
        if (GameSettings.devMode)
            log(value + "," + value1, value2, value3, value4, value5);
    }

    public static void log(Object value, Object value1, Object value2, Object value3, Object value4, Object value5, Object value6)
    {
        if (GameSettings.devMode)
            log(value + "," + value1, value2, value3, value4, value5, value6);
    }

    public static void log(Object value, Object value1, Object value2, Object value3, Object value4, Object value5, Object value6, Object value7)
    {
        if (GameSettings.devMode)
            log(value + "," + value1, value2, value3, value4, value5, value6, value7);
    }
}
