// Stand-in for the Metaps SDK, which can't be had here: how ExchangerPrelude lays out its icon.
package com.metaps;

public class ExchangerPreludeConfig {
    int iconSize = 60;

    public ExchangerPreludeConfig() {
    }

    public void setIconSize(int size) {
        iconSize = size;
    }
}
