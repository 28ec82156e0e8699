/*
 * Supplies the rows of one ranking list, chosen by rowIndex, from the GameScreen's rankEntries
 * table. Each Slot's index decides its row kind: 0 gives the shared empty row, a positive value
 * gives that ad banner's container, and a negative value builds or recycles a player row whose
 * parts are found again by the fixed ids 1 to 8. While building rows, getView also writes each
 * Slot's top and height in unscaled units, which ListScrollListener reads to turn the list's pixel
 * scroll into scrollOffset. Each top is built from the previous Slot's top and height, so it is
 * only right once that Slot has been through getView.
 */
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
    /**
     * Single shared view returned for every Slot with index 0; when handed back for recycling it
     * is dropped, not reused as a player row.
     */
    private final LinearLayout emptyRow;
    /**
     * Text sizes in unscaled units; only row 1 is read, columns 0 to 3 feeding the views with ids
     * 2 to 5, each multiplied by canvas.scale.
     */
    private final int[][] textSizes;
    /**
     * Which inner array of owner.rankEntries and which owner.ranks entry this adapter shows.
     */
    private final int rowIndex;

    ScoreRowAdapter(GameScreen gameScreen, int rowIndex, LinearLayout emptyRow, Context context, int[][] textSizes) {
        this.owner = gameScreen;
        this.rowIndex = rowIndex;
        this.emptyRow = emptyRow;
        this.context = context;
        this.textSizes = textSizes;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewGroup rowView;
        // Index 0 means spacer, above 0 an ad banner id, and -1, the default for player Slots, a
        // ranking row.
        int slotId = this.owner.rankEntries[this.rowIndex][position].index;
        if (slotId == 0) {
            // The spacer's top is left as it is, 0 for a new Slot; only its height of 50 feeds the
            // next row's top.
            owner.rankEntries[this.rowIndex][position].height = 50;
            rowView = this.emptyRow;
        } else {
            if (slotId > 0) {
                // Reads the previous Slot, so this branch needs position of at least 1. Example:
                // previous top 50 and height 42 give top 92, and this Slot then spans 52 units.
                owner.rankEntries[this.rowIndex][position].top = owner.rankEntries[this.rowIndex][position - 1].top + owner.rankEntries[this.rowIndex][position - 1].height;
                owner.rankEntries[this.rowIndex][position].height = 52;
                // A View can have only one parent and addView throws if it already has one, so the
                // shared backing image is detached from wherever it last sat.
                FrameLayout parent = (FrameLayout) owner.adBackImage2.getParent();
                if (parent != null) {
                    parent.removeView(owner.adBackImage2);
                }
                owner.game.adManager.banners.get(slotId).fixedContainer.addView(owner.adBackImage2);
                // Keeps the ad itself drawn above the backing image just added.
                owner.game.adManager.banners.get(slotId).adContainer.bringToFront();
                return owner.game.adManager.banners.get(slotId).fixedContainer;
            }
            // A recycled view that is one of the visible banner containers must not be restyled as
            // a player row, so it is discarded and a fresh row built.
            for (int j = 0; j < owner.visibleRankCount; j++) {
                if (view == owner.game.adManager.banners.get(owner.adSlotIds[j]).fixedContainer) {
                    view = null;
                }
            }
            FrameLayout row = new FrameLayout(this.context);
            // The spacer lacks the ids looked up below, so it can't be reused as a player row
            // either.
            if (view == this.emptyRow) {
                view = null;
            }
            if (view == null) {
                // This shade is child 0 of the row; later code recolors it through getChildAt(0)
                // to mark the player's own row.
                FrameLayout rowShade = new FrameLayout(this.context);
                rowShade.setBackgroundColor(Color.argb(150, 0, 0, 0));
                // Height is 24 units in landscape and 42 in portrait, matching the Slot heights
                // stored at the end of getView.
                rowShade.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((owner.game.isLandscape ? 24 : 42) * owner.canvas.scale)));
                row.addView(rowShade);
                RelativeLayout rowContent = new RelativeLayout(this.context);
                if(owner.game.isLandscape){
                    rowContent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((owner.game.isLandscape ? 24 : 42) * owner.canvas.scale)));
                }
                // Zero corner radii plus an inset rectangle draw only a yellow frame, 1 scaled
                // unit wide at left and right and 0.5 at top and bottom.
                ShapeDrawable rowBorder = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, new RectF(1.0f * owner.canvas.scale, 0.5f * owner.canvas.scale, 1.0f * owner.canvas.scale, 0.5f * owner.canvas.scale), null));
                rowBorder.getPaint().setColor(Color.rgb(255, 255, 0));
                rowContent.setBackgroundDrawable(rowBorder);
                RelativeLayout rankBox = new RelativeLayout(this.context);
                // Ids 1 to 8 are how recycled rows find their parts with findViewById, and the
                // RIGHT_OF and LEFT_OF rules below refer to them.
                rankBox.setId(1);
                TextView rankView = new TextView(this.context);
                rankView.setId(5);
                rankView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
                rankView.setPadding(0, (int)(-3f * owner.canvas.scale), 0, 0);
                RelativeLayout.LayoutParams rankViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rankViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rankBox.addView(rankView, rankViewParams);
                RelativeLayout.LayoutParams rankBoxParams;
                if(owner.game.isLandscape){
                    rankBoxParams = new RelativeLayout.LayoutParams((int) (45 * owner.canvas.scale), (int) (24 * owner.canvas.scale));
                }else{
                    rankBoxParams = new RelativeLayout.LayoutParams((int) (40 * owner.canvas.scale), (int) (42 * owner.canvas.scale));
                }
                rankBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rankBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Insets of 0.01 on three sides and 1 scaled unit on the right leave a yellow line
                // mainly along the rank box's right edge.
                ShapeDrawable rankBorder = new ShapeDrawable(new RoundRectShape(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}, new RectF(0.01f, 0.01f, 1.0f * owner.canvas.scale, 0.01f), null));
                rankBorder.getPaint().setColor(Color.rgb(255, 255, 0));
                rankBorder.setPadding(0, 0, 0, 0);
                rankBox.setBackgroundDrawable(rankBorder);
                rowContent.addView(rankBox,rankBoxParams);
                TextView nameView = new TextView(this.context);
                nameView.setId(2);
                if(owner.game.isLandscape){
                    nameView.setPadding(0,0,0, 0);
                }else{
                    nameView.setPadding((int) (0f * owner.canvas.scale), (int) (0f * owner.canvas.scale), 0,0);
                }
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if(owner.game.isLandscape){
                    nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    nameParams.addRule(RelativeLayout.RIGHT_OF, 1);
                }else{
                    nameParams.addRule(RelativeLayout.RIGHT_OF, 1);
                }
                rowContent.addView(nameView, nameParams);
                TextView scoreView = new TextView(this.context);
                scoreView.setId(3);
                scoreView.setTextColor(Color.rgb(255, 255, 0));
                if(owner.game.isLandscape){
                    scoreView.setPadding((int) (12f * owner.canvas.scale), (int)(-2f * owner.canvas.scale), 0, 0);
                }else{
                    scoreView.setPadding(0, (int)(15f * owner.canvas.scale), 0, 0);
                }
                RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if(owner.game.isLandscape){
                    scoreParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    // Score sits just left of the unit label, which is pinned to the right edge
                    // and bottom-aligned with the score.
                    scoreParams.addRule(RelativeLayout.LEFT_OF, 4);
                }else{
                    scoreParams.addRule(RelativeLayout.LEFT_OF, 4);
                }
                rowContent.addView(scoreView, scoreParams);
                TextView unitView = new TextView(this.context);
                unitView.setId(4);
                // Unit text comes from the stage data in Japanese or English, with two trailing
                // spaces as a gap before the border.
                unitView.setText((GameManager.isJapanese ? owner.stageData.japaneseLabel : owner.stageData.englishLabel) + "  ");
                unitView.setTextColor(Color.rgb(255, 255, 0));
                RelativeLayout.LayoutParams unitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                unitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                unitParams.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
                rowContent.addView(unitView, unitParams);
                rowContent.setId(8);
                row.addView(rowContent);
                if(owner.game.isLandscape){
                    row.setPadding((int)(40f * owner.canvas.scale), 0, (int)(40f * owner.canvas.scale), 0);
                }else{
                    row.setPadding((int)(28f * owner.canvas.scale), 0, (int)(28f * owner.canvas.scale), 0);
                }
            } else {
                row = (FrameLayout) view;
            }
            row.setBackgroundColor(Color.TRANSPARENT);
            // The entry's level is shown as its rank number; -1 marks a placeholder row handled
            // further down.
            int rank = this.owner.rankEntries[this.rowIndex][position].player.level;
            TextView rankText = (TextView) row.findViewById(5);

            rankText.setText("" + rank);
            TextView scoreText = (TextView) row.findViewById(3);
            scoreText.setText("" + owner.rankEntries[this.rowIndex][position].player.score);
            // Runs on every call, so a recycled row whose rank text was shrunk starts again from
            // the configured sizes.
            for (int id = 2; id <= 5; id++) {
                TextView sizedText = (TextView) row.findViewById(id);
                sizedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizes[1][id - 2] * owner.canvas.scale);
            }
            if(rank>100){
                // shrink the rank text until it fits inside its box
                TextView textview = (TextView) row.findViewById(5);
                // Room is the rank box width less 5 scaled units. A row built in this call is not
                // laid out yet, so getWidth() returns 0, width goes negative and the loop stops at
                // once with the size unchanged.
                int width = (int)(((RelativeLayout) row.findViewById(1)).getWidth() - 5 * owner.canvas.scale);
                // Starts one pixel above the current size, so the first pass tests that size plus
                // one.
                float size=textview.getTextSize()+1;
                Paint paint=new Paint();
                paint.setTypeface(textview.getTypeface());
                float nextSize;
                // Each pass measures at size and, while too wide, steps down by 1; nextSize, one
                // below the first fitting size, is applied. Example: size 20 with text first
                // fitting at 17 tests 21, 20, 19, 18, 17 and applies 16.
                while(true){
                    nextSize = size - 1;
                    paint.setTextSize(size);
                    DebugLog.log("measureText", width , paint.measureText(textview.getText().toString()), nextSize, 22 * owner.canvas.scale);
                    if(width < 0)break;
                    // Stops once the next size would fall under 5 pixels; that size is still
                    // applied.
                    if(nextSize < 5)break;
                    if(width < paint.measureText(textview.getText().toString())){
                    }else{
                        break;
                    }
                    size = nextSize;
                }
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextSize);
            }
            // The row whose rank equals the player's own rank in this list gets a faint yellow
            // shade, white rank text and game.userName with a "you" marker.
            if (owner.ranks[this.rowIndex] == rank) {
                row.getChildAt(0).setBackgroundColor(Color.argb(30, 255, 255, 0));
                TextView ownRankText = (TextView) row.findViewById(5);
                ownRankText.setTextColor(Color.rgb(255, 255, 255));
                TextView ownNameText = (TextView) row.findViewById(2);
                ownNameText.setTextColor(Color.rgb(255, 255, 255));
                TextView ownNameLabel = (TextView) row.findViewById(2);
                ownNameLabel.setText("  "+ owner.game.userName + (GameManager.isJapanese?"(あなた)":"(you)"));
            } else {
                // Every color and label is set again here because a recycled view may still carry
                // the own-row styling.
                row.getChildAt(0).setBackgroundColor(Color.argb(150, 0, 0, 0));
                TextView otherRankText = (TextView) row.findViewById(5);
                otherRankText.setTextColor(Color.rgb(255, 255, 0));
                TextView otherNameText = (TextView) row.findViewById(2);
                otherNameText.setTextColor(Color.rgb(255, 255, 255));
                TextView otherNameLabel = (TextView) row.findViewById(2);
                otherNameLabel.setText("  " + owner.rankEntries[this.rowIndex][position].player.userName);
            }
            // Rank -1 is a placeholder: two ad_point images are shown and the texts are blanked.
            if (rank == -1) {
                // Adds ids 6 and 7 only while missing, so a recycled placeholder row keeps its
                // images instead of stacking new ones.
                for (int mark = 0; mark < 2 && row.findViewById(mark + 6) == null; mark++) {
                    ImageView imageView = new ImageView(owner.game.activity);
                    imageView.setId(mark + 6);
                    // Resolves the drawable by name at run time through Resources.getIdentifier.
                    imageView.setImageResource(this.context.getResources().getIdentifier("ad_point", "drawable", this.context.getPackageName()));
                    // Sized from the rank box height, which is 0 before the row is laid out.
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ((RelativeLayout) row.findViewById(1)).getHeight()));
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix matrix = new Matrix();
                    matrix.preScale((0.5f * owner.game.viewport.scale) / owner.game.density, ((0.5f * owner.game.viewport.scale) / owner.game.density));
                    imageView.setImageMatrix(matrix);
                    if (mark == 0) {
                        // First mark: left padding of half the rank box width minus 1.5 scaled
                        // units and top padding of half its height minus 7, near the box center.
                        imageView.setPadding((int)(((RelativeLayout) row.findViewById(1)).getWidth() / 2 - 1.5f * owner.canvas.scale), (int)(((RelativeLayout) row.findViewById(1)).getHeight() / 2 - 7f * owner.canvas.scale), 0, 0);
                    } else {
                        // Second mark: left padding of the content width minus the rank box width,
                        // moving it toward the right end of the row.
                        imageView.setPadding(((RelativeLayout) row.findViewById(8)).getWidth() - ((RelativeLayout) row.findViewById(1)).getWidth(), (int)(((RelativeLayout) row.findViewById(1)).getHeight() / 2 - 7f * owner.canvas.scale), 0, 0);
                    }
                    row.addView(imageView);
                }
                TextView nameText = (TextView) row.findViewById(2);
                nameText.setText("");
                TextView pointsText = (TextView) row.findViewById(3);
                pointsText.setText("");
                TextView unitText = (TextView) row.findViewById(4);
                // Made transparent rather than cleared, so the unit keeps its text and its space.
                unitText.setTextColor(Color.argb(0, 255, 255, 0));
                TextView placeText = (TextView) row.findViewById(5);
                placeText.setText("");
            } else {
                TextView unitLabel = (TextView) row.findViewById(4);
                unitLabel.setTextColor(Color.argb(255, 255, 255, 0));
                // A recycled row may still hold the placeholder images; both are removed when id 6
                // is found.
                ImageView adMark = (ImageView) row.findViewById(6);
                if (adMark != null) {
                    row.removeView(adMark);
                    row.removeView(row.findViewById(7));
                }
            }
            // Same sum as for banner rows: previous top plus previous height, so position must be
            // at least 1 here as well.
            owner.rankEntries[this.rowIndex][position].top = owner.rankEntries[this.rowIndex][position - 1].top + owner.rankEntries[this.rowIndex][position - 1].height;
            // Height ends up 24 in landscape and 42 in portrait whatever the rank.
            if(owner.game.isLandscape){
                if (rank > 10) {
                    owner.rankEntries[this.rowIndex][position].height = 24;
                }else{
                    owner.rankEntries[this.rowIndex][position].height = 24;
                }
            }else{
                if (rank > 5) {
                    owner.rankEntries[this.rowIndex][position].height = 42;
                }else{
                    owner.rankEntries[this.rowIndex][position].height = 42;
                }
            }
            return row;
        }
        return rowView;
    }

    public long getItemId(int position) {
        // No item objects or ids are exposed; getView reads rankEntries directly.
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public int getCount() {
        // One row per Slot in this list, spacers and banners included.
        return owner.rankEntries[this.rowIndex].length;
    }

    public boolean isEnabled(int position) {
        // With every row disabled, the ListView treats none as clickable or selectable.
        return false;
    }
}
