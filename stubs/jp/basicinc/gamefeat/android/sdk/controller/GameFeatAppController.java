// Stand-in for the GameFeat SDK, which can't be had here: once activated, its wall and pop-up are plain placeholder
// dialogs and its icons show a placeholder while started; nothing is fetched. activateGF keeps the exact parameter
// types that the code looks up by reflection.
package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;

public class GameFeatAppController {
    private final ArrayList<GameFeatIconView> icons = new ArrayList<GameFeatIconView>();
    private boolean activated;

    public GameFeatAppController() {
    }

    // the three switches make no difference to a placeholder
    public void activateGF(Context context, boolean first, boolean second, boolean third) {
        activated = true;
    }

    public void show(Activity activity) {
        if (activated) placeholder(activity, "GameFeat wall");
    }

    public void show(Activity activity, String adSpaceId) {
        show(activity);
    }

    public void showPopupAdDialog(Activity activity) {
        if (activated) placeholder(activity, "GameFeat pop-up");
    }

    public void addIcon(GameFeatIconView icon) {
        icons.add(icon);
    }

    public void startIconAd() {
        for (GameFeatIconView icon : icons) icon.showPlaceholder(activated);
    }

    public void stopIconAd() {
        for (GameFeatIconView icon : icons) icon.showPlaceholder(false);
    }

    private static void placeholder(Activity activity, String label) {
        new AlertDialog.Builder(activity).setMessage(label).setPositiveButton("Close", null).show();
    }
}
