/*
 * Started by TextRenderer.init: if the renderer's language code is non-empty and differs from the
 * game's expected one, it sets the renderer's scale to 2.3.
 */
package jp.obdeTia;

class TextRendererUpdater implements Runnable {

    final TextRenderer owner;

    TextRendererUpdater(TextRenderer textRenderer) {
        this.owner = textRenderer;
    }

    @Override
    public void run() {
        boolean mismatch = this.owner.languageCode != null && this.owner.languageCode.length() != 0 && !this.owner.game.gameLogic.expectedLanguageCode.equals(this.owner.languageCode);


        if (mismatch) {
            this.owner.scale = 2.3f;
        }

    }
}
