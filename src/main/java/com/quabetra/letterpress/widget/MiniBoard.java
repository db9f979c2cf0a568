/*
 * Draws a small thumbnail of a game's 25 tiles as a grid coloured by owner, with letters drawn on
 * top when requested. bind stores the game and the flag, then asks for a redraw. onDraw reads the
 * tiles in list order and fills rows from the bottom upwards. Both paints are shared by all tiles,
 * so each tile's colours must be set just before it is drawn. Only the one-argument constructor
 * sets text size, typeface, colour and alignment; the attribute constructor leaves the text paint
 * at its defaults.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Game;
import com.quabetra.letterpress.data.Tile;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class MiniBoard extends View {
    /**
     * Reused for the background and then for every tile, so its colour is always set right before
     * each rectangle is drawn.
     */
    Paint fillPaint = new Paint();
    Paint textPaint = new Paint();
    /**
     * Refreshed from game.getMyIndex() at each draw and read by updateTileColors.
     */
    private int currentPlayer;
    private Game game;
    private boolean showLetters = false;
    /**
     * Set only by the one-argument constructor. When true, cells are a seventh of the height
     * instead of a fifth.
     */
    private boolean compact = false;

    public MiniBoard(Context context) {
        super(context, null);
        compact = Utils.isCompactScreen(context);
        int textSize;
        // Text size depends on the screen width in dp. The sizes are in sp, so they follow the
        // user's font scale.
        if (Utils.getScreenWidthDp() >= 800) {
            textSize = Utils.useLargeText() ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100.0f, getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70.0f, getResources().getDisplayMetrics());
            textPaint.setTypeface(FontHelper.getBold());
        } else if (Utils.getScreenWidthDp() >= 700) {
            textSize = Utils.useLargeText() ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 80.0f, getResources().getDisplayMetrics()) : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70.0f, getResources().getDisplayMetrics());
            textPaint.setTypeface(FontHelper.getBold());
        } else if (Utils.getScreenWidthDp() > 320) {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50.0f, getResources().getDisplayMetrics());
            textPaint.setTypeface(FontHelper.getBold());
        } else if (compact) {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30.0f, getResources().getDisplayMetrics());
            textPaint.setTypeface(FontHelper.getBold());
        } else {
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40.0f, getResources().getDisplayMetrics());
            textPaint.setTypeface(FontHelper.getBold());
        }
        // The size is truncated to whole pixels by the int casts above.
        textPaint.setTextSize(textSize);
        if (ThemeHelper.isDarkTheme()) {
            textPaint.setColor(ThemeHelper.accentColor);
        } else {
            textPaint.setColor(Color.BLACK);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * invalidate schedules onDraw, so the new game and flag show on the next frame.
     */
    public void bind(Game game, boolean showLetters) {
        this.game = game;
        this.showLetters = showLetters;
        invalidate();
    }

    /**
     * Sets both paints for an owned tile. A tile owned by the local player uses the highlight
     * colours; a tile owned by anyone else uses the secondary colours. Protected tiles get a solid
     * fill and return early, while others get a translucent fill with the default letter colour.
     */
    public void updateTileColors(Tile tile) {
        if (tile.getOwner() == this.currentPlayer) {
            if (tile.protectedTile) {
                this.textPaint.setColor(ThemeHelper.boardColor);
                this.fillPaint.setColor(ThemeHelper.highlightColor);
                return;
            }
            if (ThemeHelper.isDarkTheme()) {
                this.textPaint.setColor(ThemeHelper.accentColor);
            } else {
                this.textPaint.setColor(Color.BLACK);
            }
            this.fillPaint.setColor(ThemeHelper.translucentHighlightColor);
        } else if (tile.getOwner() != Byte.MAX_VALUE) {
            if (tile.protectedTile) {
                this.textPaint.setColor(ThemeHelper.tileTextColor);
                this.fillPaint.setColor(ThemeHelper.secondaryColor);
                return;
            }
            if (ThemeHelper.isDarkTheme()) {
                this.textPaint.setColor(ThemeHelper.accentColor);
            } else {
                this.textPaint.setColor(Color.BLACK);
            }
            this.fillPaint.setColor(ThemeHelper.translucentSecondaryColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int evenColor;
        int oddColor;
        float width = (float) getWidth();
        float height = (float) getHeight();
        this.fillPaint.setColor(ThemeHelper.primaryColor);
        canvas.drawRect(0.0f, 0.0f, width, height, this.fillPaint);
        // A pressed view uses darker checkerboard shades as touch feedback.
        if (isPressed()) {
            if (ThemeHelper.isDarkTheme()) {
                evenColor = ThemeHelper.primaryColor;
                oddColor = Color.argb(3, 255, 255, 255);
            } else {
                evenColor = Color.argb(44, 0, 0, 0);
                oddColor = Color.argb(47, 0, 0, 0);
            }
        } else if (ThemeHelper.isDarkTheme()) {
            evenColor = Color.argb(6, 255, 255, 255);
            oddColor = Color.argb(10, 255, 255, 255);
        } else {
            evenColor = Color.argb(4, 0, 0, 0);
            oddColor = Color.argb(7, 0, 0, 0);
        }
        // In compact mode the grid covers only 5/7 of the height, leaving the top band as plain
        // background. Example: height 700 gives 100 px cells, with rows from y=600 up to y=200 and
        // the top 200 px left unfilled.
        float cellWidth = width / 5.0f;
        float cellHeight = height / 5.0f;
        if (this.compact) {
            cellHeight = height / 7.0f;
        }
        // Drawing starts at the bottom row, so tiles 0 to 4 appear along the bottom edge and each
        // later row is drawn above the previous one.
        float top = height - cellHeight;
        if (this.game != null) {
            this.currentPlayer = this.game.getMyIndex();
        }
        this.textPaint.setTextScaleX(1.0f);
        // Without a game, only the background fill is drawn.
        if (this.game == null) {
            return;
        }
        int i = 0;
        for (int row = 0; row < 5; row++) {
            float left = 0.0f;
            for (int col = 0; col < 5; col++) {
                // Expects at least 25 tiles in the list, consumed five per row.
                Tile tile = this.game.serverData.tiles.get(i);
                if (tile.getOwner() == Byte.MAX_VALUE) {
                    // The letter colour is set again, since an owned tile before may have changed it.
                    this.textPaint.setColor(ThemeHelper.isDarkTheme() ? ThemeHelper.accentColor : Color.BLACK);
                    // Unowned cells alternate shades by the parity of row plus column, which forms
                    // a checkerboard.
                    if ((row + col) % 2 == 0) {
                        this.fillPaint.setColor(evenColor);
                    } else {
                        this.fillPaint.setColor(oddColor);
                    }
                } else {
                    updateTileColors(tile);
                }
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, this.fillPaint);
                if (this.showLetters) {
                    // Half a cell width, computed with integer division. Example: width 303 gives
                    // 303 / 5 = 60, then 30. The same value centres the text vertically, which
                    // matches the cell only when cells are square.
                    float halfCell = (int) width / 5 / 2;
                    // Moves the baseline so the glyph's middle sits at halfCell. ascent is
                    // negative, so with ascent -20 and descent 5 the result is 30 + 7.5, truncated
                    // to 37.
                    int textY = (int) (halfCell - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f);
                    canvas.drawText(tile.letter, left + halfCell, textY + top, this.textPaint);
                }
                i++;
                left += cellWidth;
            }
            top -= cellHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps exactly the size that View measured.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Only the fill style is set here, so text drawn from a view built this way uses the default
     * paint settings.
     */
    public MiniBoard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the board without letters.
     */
    public void setGame(Game game) {
        bind(game, false);
    }
}
