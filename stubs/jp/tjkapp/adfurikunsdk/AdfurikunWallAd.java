// Stand-in for the Adfurikun SDK, which can't be had here: the wall is a plain placeholder dialog; nothing is fetched.
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.app.AlertDialog;

public class AdfurikunWallAd {
    // the code passes no listener, so the stand-in takes none
    public static void showWallAd(Activity activity, Object listener) {
        new AlertDialog.Builder(activity).setMessage("Adfurikun wall").setPositiveButton("Close", null).show();
    }
}
