// Stand-in for the nend SDK, which can't be had here: fills its icons with a placeholder while loading (when it has
// an api key and a spot id), fetches nothing. As the code calls them: a(view) adds an icon, a() loads, c() pauses.
package net.nend.android;

import android.content.Context;

import java.util.ArrayList;

public class NendAdIconLoader {
    private final String apiKey;
    private final int spotId;
    private final ArrayList<NendAdIconView> icons = new ArrayList<NendAdIconView>();

    public NendAdIconLoader(Context context, String apiKey, int spotId) {
        this.apiKey = apiKey == null ? "" : apiKey;
        this.spotId = spotId;
    }

    public void a(NendAdIconView icon) {
        icons.add(icon);
    }

    public void a() {
        for (NendAdIconView icon : icons) icon.showPlaceholder(apiKey.length() > 0 && spotId > 0);
    }

    public void c() {
        for (NendAdIconView icon : icons) icon.showPlaceholder(false);
    }
}
