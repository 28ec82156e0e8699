// Stand-in for the Metaps SDK, which can't be had here: the full-screen ad is a plain placeholder dialog; nothing
// is fetched.
package com.metaps;

import android.app.Activity;
import android.app.AlertDialog;

public class Exchanger {
    // the code passes no listener, so the stand-in takes none
    public static void showFullScreen(Activity activity, Object listener, boolean closable) {
        new AlertDialog.Builder(activity).setMessage("Metaps").setPositiveButton("Close", null).show();
    }
}
