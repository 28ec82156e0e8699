// Stand-in for the Adfurikun SDK, which can't be had here: the interstitial is a plain placeholder dialog, always
// ready since nothing is fetched; its Close and Exit (the custom button) buttons report to the listener.
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AdfurikunIntersAd {
    public static boolean isLoadFinished(int index) {
        return true;
    }

    public static void showIntersAd(Activity activity, final int index, final OnAdfurikunIntersAdFinishListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Adfurikun interstitial")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onAdfurikunIntersAdClose(index);
                    }
                })
                .setNeutralButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onAdfurikunIntersAdCustomClose(index);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onAdfurikunIntersAdSkip(index);
                    }
                })
                .show();
    }
}
