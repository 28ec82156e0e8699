// Stand-in for the Asta icon-ad SDK core (jp.maru.mrd), which can't be had here: what an icon slot is told.
package jp.maru.mrd;

public interface IconHandler<T> {
    void iconLoaderDidReceiveContent(IconLoader loader, T key, IconContent content);

    void iconLoaderDidFailToLoad(IconLoader loader, T key);

    void iconLoaderClearContent(IconLoader loader, T key);
}
