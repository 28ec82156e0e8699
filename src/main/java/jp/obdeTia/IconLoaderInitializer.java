/*
 * Builds the views for the AST and EXCHA gallery entries: an IconCell tied to an IconLoader, and
 * an ExchangerPrelude. Each is stored as the entry's view so pickAndShowAd can place it. It runs
 * on the UI thread via TitleUpperView.initAdIcons, which both tick and setUpperView call. The null
 * checks on the owner's iconLoader and exchanger make repeat runs leave existing views alone.
 */
package jp.obdeTia;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.metaps.ExchangerPrelude;
import com.metaps.ExchangerPreludeConfig;

import java.util.Iterator;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

class IconLoaderInitializer implements Runnable
{
    final TitleUpperView owner;

    IconLoaderInitializer(TitleUpperView view)
    {
        this.owner = view;
    }

    public void run()
    {
        Iterator iterator = owner.host.galleryItems.iterator();

        while (iterator.hasNext())
        {
            GalleryItem item = (GalleryItem) iterator.next();

            // Entries with zero weight are skipped, and each entry also needs a non-empty key in
            // the host config.
            if (item.weight != 0)
                if (item.id.equals("AST") && owner.host.config.astKey.length() > 0 && owner.iconLoader == null)
                {
                    owner.iconLoader = new IconLoader (owner.host.config.astKey, owner.host.activity);
                    // showIconAnimation starts loading on this IconLoader whenever the AST entry
                    // is shown.
                    owner.iconLoader.setRefreshInterval(20);
                    IconCell cell = new IconCell(owner.host.activity, null);
                    cell.addToIconLoader(owner.iconLoader);
                    // Color.alpha(0) evaluates to 0, a fully transparent color, so the cell's
                    // title text does not show.
                    cell.setTitleColor(Color.alpha(0));
                    // The cell is 72 by 72 units times the viewport scale.
                    cell.setLayoutParams(new LinearLayout.LayoutParams((int)(72.0F * owner.host.viewport.scale), (int)(72.0F * owner.host.viewport.scale)));
                    item.view = cell;
                }
                else if (item.id.equals("EXCHA") && owner.host.config.exchangerKey.length() > 0 && owner.exchanger == null)
                {
                    ExchangerPreludeConfig config = new ExchangerPreludeConfig();
                    config.setIconSize(70);
                    owner.exchanger = new ExchangerPrelude(owner.host.activity, null, config);
                    item.view = owner.exchanger;
                }
        }
    }
}
