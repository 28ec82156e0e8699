package jp.obdeTia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ScoreRowAdapter extends BaseAdapter {
    private final Context context;
    final GameScreen owner;
    private final LinearLayout emptyRow;
    private final int[][] textSizes;
    private final int rowIndex;

    ScoreRowAdapter(GameScreen _gameScreen, int rowIndex, LinearLayout emptyRow, Context context, int[][] textSizes) {
        this.owner = _gameScreen;
        this.rowIndex = rowIndex;
        this.emptyRow = emptyRow;
        this.context = context;
        this.textSizes = textSizes;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewGroup rowView;
        int i = this.owner.rankEntries[this.rowIndex][position].index;
        if (i == 0) {
            owner.rankEntries[this.rowIndex][position].height = 50;
            rowView = this.emptyRow;
        } else {
            if (i > 0) {
                owner.rankEntries[this.rowIndex][position].top = owner.rankEntries[this.rowIndex][position - 1].top + owner.rankEntries[this.rowIndex][position - 1].height;
                owner.rankEntries[this.rowIndex][position].height = 52;
                FrameLayout parent = (FrameLayout) owner.adBackImage2.getParent();
                if (parent != null) {
                    parent.removeView(owner.adBackImage2);
                }
                ((AdBanner) owner.game.adManager.banners.get(i)).fixedContainer.addView(owner.adBackImage2);
                ((AdBanner) owner.game.adManager.banners.get(i)).adContainer.bringToFront();
                return ((AdBanner) owner.game.adManager.banners.get(i)).fixedContainer;
            }
            for (int i2 = 0; i2 < owner.visibleRankCount; i2++) {
                if (view == ((AdBanner) owner.game.adManager.banners.get(owner.adSlotIds[i2])).fixedContainer) {
                    view = null;
                }
            }
            FrameLayout relativeLayout = new FrameLayout(this.context);
            if (view == this.emptyRow) {
                view = null;
            }
            if (view == null) {
                FrameLayout rowShade = new FrameLayout(this.context);
                rowShade.setBackgroundColor(Color.argb(150, 0, 0, 0));
                rowShade.setLayoutParams(new RelativeLayout.LayoutParams(-1, (int) ((float) (owner.game.isLandscape ? 24 : 42) * owner.canvas.scale)));
                relativeLayout.addView(rowShade);
                RelativeLayout relativeLayout2 = new RelativeLayout(this.context);
                if(owner.game.isLandscape){
                    relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(-1, (int)((float)(owner.game.isLandscape ? 24 : 42) * owner.canvas.scale)));
                }
                ShapeDrawable rowBorder = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, new RectF(1.0f * owner.canvas.scale, 0.5f * owner.canvas.scale, 1.0f * owner.canvas.scale, 0.5f * owner.canvas.scale), null));
                rowBorder.getPaint().setColor(Color.rgb(255, 255, 0));
                relativeLayout2.setBackgroundDrawable(rowBorder);
                RelativeLayout relativeLayout4 = new RelativeLayout(this.context);
                relativeLayout4.setId(1);
                TextView textView = new TextView(this.context);
                textView.setId(5);
                textView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
                textView.setPadding(0, (int)(-3f * owner.canvas.scale), 0, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(13);
                relativeLayout4.addView(textView, layoutParams);
                RelativeLayout.LayoutParams layoutParams2;
                if(owner.game.isLandscape){
                    layoutParams2 = new RelativeLayout.LayoutParams((int) (45 * owner.canvas.scale), (int) (24 * owner.canvas.scale));
                }else{
                    layoutParams2 = new RelativeLayout.LayoutParams((int) (40 * owner.canvas.scale), (int) (42 * owner.canvas.scale));
                }
                layoutParams2.addRule(9);
                layoutParams2.addRule(15);
                ShapeDrawable rankBorder = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, new RectF(0.01f, 0.01f, 1.0f * owner.canvas.scale, 0.01f), null));
                rankBorder.getPaint().setColor(Color.rgb(255, 255, 0));
                rankBorder.setPadding(0, 0, 0, 0);
                relativeLayout4.setBackgroundDrawable(rankBorder);
                relativeLayout2.addView(relativeLayout4,layoutParams2);
                TextView textView2 = new TextView(this.context);
                textView2.setId(2);
                if(owner.game.isLandscape){
                    textView2.setPadding(0,0,0, 0);
                }else{
                    textView2.setPadding((int) (0f * owner.canvas.scale), (int) (0f * owner.canvas.scale), 0,0);
                }
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
                if(owner.game.isLandscape){
                    layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams3.addRule(RelativeLayout.RIGHT_OF, 1);
                }else{
                    layoutParams3.addRule(RelativeLayout.RIGHT_OF, 1);
                }
                relativeLayout2.addView(textView2, layoutParams3);
                TextView textView3 = new TextView(this.context);
                textView3.setId(3);
                textView3.setTextColor(Color.rgb(255, 255, 0));
                if(owner.game.isLandscape){
                    textView3.setPadding((int) (12f * owner.canvas.scale), (int)(-2f * owner.canvas.scale), 0, 0);
                }else{
                    textView3.setPadding(0, (int)(15f * owner.canvas.scale), 0, 0);
                }
                RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(-2, -2);
                if(owner.game.isLandscape){
                    layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams4.addRule(RelativeLayout.LEFT_OF, 4);
                }else{
                    layoutParams4.addRule(RelativeLayout.LEFT_OF, 4);
                }
                relativeLayout2.addView(textView3, layoutParams4);
                TextView textView4 = new TextView(this.context);
                textView4.setId(4);
                textView4.setText((GameManager.isJapanese ? owner.stageData.japaneseLabel : owner.stageData.englishLabel) + "  ");
                textView4.setTextColor(Color.rgb(255, 255, 0));
                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams5.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
                relativeLayout2.addView(textView4, layoutParams5);
                relativeLayout2.setId(8);
                relativeLayout.addView(relativeLayout2);
                if(owner.game.isLandscape){
                    relativeLayout.setPadding((int)(40f * owner.canvas.scale), 0, (int)(40f * owner.canvas.scale), 0);
                }else{
                    relativeLayout.setPadding((int)(28f * owner.canvas.scale), 0, (int)(28f * owner.canvas.scale), 0);
                }
            } else {
                relativeLayout = (FrameLayout) view;
            }
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            int i3 = this.owner.rankEntries[this.rowIndex][position].player.level;
            TextView rankText = (TextView) relativeLayout.findViewById(5);

            rankText.setText("" + i3);
            TextView scoreText = (TextView) relativeLayout.findViewById(3);
            scoreText.setText("" + owner.rankEntries[this.rowIndex][position].player.score);
            for (int i4 = 2; i4 <= 5; i4++) {
                TextView sizedText = (TextView) relativeLayout.findViewById(i4);
                sizedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) this.textSizes[1][i4 - 2]) * owner.canvas.scale);
            }
            if(i3>100){
                // shrink the rank text until it fits inside its box
                TextView textview = (TextView) relativeLayout.findViewById(5);
                int width = (int)(((RelativeLayout) relativeLayout.findViewById(1)).getWidth() - 5 * owner.canvas.scale);
                float size=textview.getTextSize()+1;
                Paint p=new android.graphics.Paint();
                p.setTypeface(textview.getTypeface());
                float nextSize;
                while(true){
                    nextSize = size - 1;
                    p.setTextSize(size);
                    DebugLog.log("measureText", width , p.measureText(textview.getText().toString()), nextSize, 22 * owner.canvas.scale);
                    if(width < 0)break;
                    if(nextSize < 5)break;
                    if(width < p.measureText(textview.getText().toString())){
                    }else{
                        break;
                    }
                    size = nextSize;
                }
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextSize);
            }
            if (owner.ranks[this.rowIndex] == i3) {
                relativeLayout.getChildAt(0).setBackgroundColor(Color.argb(30, 255, 255, 0));
                TextView ownRankText = (TextView) relativeLayout.findViewById(5);
                ownRankText.setTextColor(Color.rgb(255, 255, 255));
                TextView ownNameText = (TextView) relativeLayout.findViewById(2);
                ownNameText.setTextColor(Color.rgb(255, 255, 255));
                TextView ownNameLabel = (TextView) relativeLayout.findViewById(2);
                ownNameLabel.setText("  "+ owner.game.userName + (GameManager.isJapanese?"(あなた)":"(you)"));
            } else {
                relativeLayout.getChildAt(0).setBackgroundColor(Color.argb(150, 0, 0, 0));
                TextView otherRankText = (TextView) relativeLayout.findViewById(5);
                otherRankText.setTextColor(Color.rgb(255, 255, 0));
                TextView otherNameText = (TextView) relativeLayout.findViewById(2);
                otherNameText.setTextColor(Color.rgb(255, 255, 255));
                TextView otherNameLabel = (TextView) relativeLayout.findViewById(2);
                otherNameLabel.setText("  " + owner.rankEntries[this.rowIndex][position].player.userName);
            }
            if (i3 == -1) {
                for (int i5 = 0; i5 < 2 && relativeLayout.findViewById(i5 + 6) == null; i5++) {
                    ImageView imageView = new ImageView(owner.game.activity);
                    imageView.setId(i5 + 6);
                    imageView.setImageResource(this.context.getResources().getIdentifier("ad_point", "drawable", this.context.getPackageName()));
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, ((RelativeLayout) relativeLayout.findViewById(1)).getHeight()));
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix matrix = new Matrix();
                    matrix.preScale((0.5f * owner.game.viewport.scale) / owner.game.density, ((0.5f * owner.game.viewport.scale) / owner.game.density));
                    imageView.setImageMatrix(matrix);
                    if (i5 == 0) {
                        imageView.setPadding((int)(((RelativeLayout) relativeLayout.findViewById(1)).getWidth() / 2 - 1.5f * owner.canvas.scale), (int)(((RelativeLayout) relativeLayout.findViewById(1)).getHeight() / 2 - 7f * owner.canvas.scale), 0, 0);
                    } else {
                        imageView.setPadding(((RelativeLayout) relativeLayout.findViewById(8)).getWidth() - ((RelativeLayout) relativeLayout.findViewById(1)).getWidth(), (int)(((RelativeLayout) relativeLayout.findViewById(1)).getHeight() / 2 - 7f * owner.canvas.scale), 0, 0);
                    }
                    relativeLayout.addView(imageView);
                }
                TextView nameText = (TextView) relativeLayout.findViewById(2);
                nameText.setText("");
                TextView pointsText = (TextView) relativeLayout.findViewById(3);
                pointsText.setText("");
                TextView unitText = (TextView) relativeLayout.findViewById(4);
                unitText.setTextColor(Color.argb(0, 255, 255, 0));
                TextView placeText = (TextView) relativeLayout.findViewById(5);
                placeText.setText("");
            } else {
                TextView unitLabel = (TextView) relativeLayout.findViewById(4);
                unitLabel.setTextColor(Color.argb(255, 255, 255, 0));
                ImageView imageView2 = (ImageView) relativeLayout.findViewById(6);
                if (imageView2 != null) {
                    relativeLayout.removeView(imageView2);
                    relativeLayout.removeView((ImageView) relativeLayout.findViewById(7));
                }
            }
            owner.rankEntries[this.rowIndex][position].top = owner.rankEntries[this.rowIndex][position - 1].top + owner.rankEntries[this.rowIndex][position - 1].height;
            if(owner.game.isLandscape){
                if (i3 > 10) {
                    owner.rankEntries[this.rowIndex][position].height = 24;
                }else{
                    owner.rankEntries[this.rowIndex][position].height = 24;
                }
            }else{
                if (i3 > 5) {
                    owner.rankEntries[this.rowIndex][position].height = 42;
                }else{
                    owner.rankEntries[this.rowIndex][position].height = 42;
                }
            }
            return relativeLayout;
        }
        return rowView;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public Object getItem(int arg0) {
        return null;
    }

    public int getCount() {
        return owner.rankEntries[this.rowIndex].length;
    }

    public boolean isEnabled(int arg0) {
        return false;
    }
}
