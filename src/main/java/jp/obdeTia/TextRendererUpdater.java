package jp.obdeTia;

class TextRendererUpdater implements Runnable {

    final TextRenderer owner;

    TextRendererUpdater(TextRenderer paramTextRenderer) {
        this.owner = paramTextRenderer;
    }

    @Override
    public void run() {
        boolean mismatch = this.owner.languageCode != null && this.owner.languageCode.length() != 0 && !this.owner.game.gameLogic.expectedLanguageCode.equals(this.owner.languageCode);


        if (mismatch == true) {
            this.owner.scale = 2.3f;
        }

    }
}
