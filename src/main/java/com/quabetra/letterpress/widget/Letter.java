/*
 * Draws one board tile as a colored square with its letter and handles its animations and drag
 * state. Color comes from comparing the tile's owner with the team given at construction, with
 * protected tiles drawn stronger. A drag runs beginDrag to record the start point, startDrag to
 * tilt the tile, and endDragAt to decide whether it really moved and to settle it back. The
 * animating flag is set by the shake and move animations; while it is on, shake and startDrag do
 * nothing.
 */
package com.quabetra.letterpress.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Tile;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.SimpleAnimatorListener;
import com.quabetra.letterpress.helper.ThemeHelper;

import java.util.Random;

@SuppressLint("ViewConstructor")
public class Letter extends View {

	/**
	 * Shared by all instances; ids run 1, 2, 3 and so on after resetIdCounter, and equals compares
	 * only this id.
	 */
	private static int idCounter = 0;
	Paint borderPaint = new Paint();
	Paint textPaint = new Paint();
	int id;
	int team;
	int color;
	public Tile tile;
	private ObjectAnimator xAnimator = null;
	private ObjectAnimator yAnimator = null;
	private boolean dragging;
	private AnimatorSet returnAnimator = null;
	private int homeX;
	private int homeY;
	private final float dragThresholdX = Utils.dpToPx(16.0);
	private final float dragThresholdY = Utils.dpToPx(16.0);
	private boolean animating;
	private AnimatorSet shakeAnimator;
	private final Rect hitRect = new Rect();
	private boolean didMove;

	private PointF dragStartPoint;

	public static void resetIdCounter() {
		idCounter = 0;

	}

	static void setAnimating(Letter letter, boolean value) {
		letter.animating = value;
	}

	public Letter(Context context, int team) {
		super(context, null);
		int textSize;

		int screenWidthDp = Utils.getScreenWidthDp();

		// Text size by screen width in dp: 800 and up gives 100 sp on tablets or 70 sp otherwise,
		// 700 and up gives 80 or 70, above 320 gives 50, and at 320 or less gives 35 on small
		// screens or 40 otherwise.
		if (screenWidthDp >= 800) {
			// Large screen case
			textSize = (int) (Utils.isTablet()
			    ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 100, getResources().getDisplayMetrics())
			    : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70, getResources().getDisplayMetrics()));
			textPaint.setTypeface(FontHelper.getBold());
		} else if (screenWidthDp >= 700) {
			// Large screen case
			textSize = (int) (Utils.isTablet()
			    ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 80, getResources().getDisplayMetrics())
			    : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70, getResources().getDisplayMetrics()));
			textPaint.setTypeface(FontHelper.getBold());
		} else {
			// Standard screen case
			if (screenWidthDp > 320) {
				// Default devices: apply 50 SP
				textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, getResources().getDisplayMetrics());
			} else {
				if (Utils.isSmallScreen(context)) {
					textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getResources().getDisplayMetrics());
				} else {
					textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
				}
			}
			textPaint.setTypeface(FontHelper.getBold());
		}

		// The size was truncated to whole pixels by the int casts above.
		textPaint.setTextSize(textSize);
		if (ThemeHelper.isDarkTheme()) {
			textPaint.setColor(ThemeHelper.accentColor);
		} else {
			textPaint.setColor(Color.BLACK);
		}
		textPaint.setTextAlign(Paint.Align.CENTER);

		borderPaint.setStyle(Paint.Style.FILL);
		// Pre-increment makes the first id after a reset 1.
		id = ++idCounter;
		this.team = team;
	}

	private void finishDrag(boolean reallyMoved) {
		Debugging.log("Letter", "_endDrag()," + this);

		bringToFront();
		// A marked letter that has not moved goes back to where the drag began; a marked letter
		// that has moved keeps its place; an unmarked one animates home and loses its selection.
		if (reallyMoved) {
			if (isMarked()) {
				if (!hasMoved()) {
					animateTo((int) (dragStartPoint.x), (int) (dragStartPoint.y));
				}
			} else {
				returnHome();
			}
			animateHome();
		} else {
			setX(dragStartPoint.x);
			setY(dragStartPoint.y);
		}
	}

	private void animateHome() {
		// Rotates from the current tilt back to 0° over 300 ms, undoing the tilt from startDrag.
		AnimationUtils.rotate(this, getRotation(), 0, 300);
	}

	public void resizeTo(int size) {
		final int initialSize = getWidth();
		if (initialSize != size) {
			AnimationUtils.animateWidth(this, initialSize, size);

			int minSize = WordContainer.minLetterWidth;

			// Text is squeezed horizontally only below the minimum width, e.g. a minimum of 60 and
			// a size of 45 give a scale of 0.75; the scale is left as is when the size does not
			// change.
			if (size >= minSize) {
				// Regular size
				textPaint.setTextScaleX(1);
			} else {
				// Scale x to minimum
				float scale = size / (float) minSize;
				textPaint.setTextScaleX(scale);
			}
		}
	}

	public boolean hasMoved() {
		return didMove;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Letter) {
			Letter other = (Letter) o;
			return this.id == other.id;
		}

		return false;
	}

	public void cancelDrag() {
		Debugging.log("Letter", "endDrag()," + this);
		dragging = false;
		dragStartPoint = null;
		animateHome();
	}

	public void endDragAt(float x, float y) {
		Debugging.log("Letter", "endDrag()," + this);
		dragging = false;
		if (dragStartPoint != null) {
			// Measures the distance from the start point to the given x and y; nothing happens if
			// beginDrag was never called.
			float dragX = Math.abs(x - this.dragStartPoint.x);
			float dragY = Math.abs(y - this.dragStartPoint.y);

			// A move larger than 16 dp on either axis counts as a real move.
			boolean moved = dragX > dragThresholdX || dragY > dragThresholdY;
			finishDrag(moved);
			dragStartPoint = null;
		}
	}

	@Override
	public int getId() {
		return id;
	}

	public boolean containsHome(int x, int y) {
		// Uses the stored home and the fixed letter size, so the test does not depend on where the
		// letter currently is.
		Rect window = new Rect(homeX, homeY, homeX + Constants.letterWidth, homeY + Constants.letterHeight);
		return window.contains(x, y);
	}

	public boolean containsPoint(int x, int y) {
		// Uses the current position, including any translation, and the current size, so it
		// follows a dragged or resized letter.
		int ax = (int) getX();
		int ay = (int) getY();
		hitRect.set(ax, ay, ax + getWidth(), ay + getHeight());
		return hitRect.contains(x, y);
	}

	public void beginDrag() {
		// Must run before endDragAt, which does nothing without a start point; it also clears the
		// moved flag.
		dragStartPoint = new PointF(getX(), getY());
		setDidMove(false);
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * Reads the tile, so setTile must run before this, onDraw, getText or toString.
	 */
	public boolean isMarked() {
		return tile.selected;
	}

	public void returnHome() {
		animateTo(homeX, homeY);
		tile.selected = false;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Centers the text vertically: ascent is negative, so with h = 100, ascent -40 and descent
		// 10 the baseline sits at 65.
		float yOrigin = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		borderPaint.setColor(ThemeHelper.primaryColor);
		canvas.drawRect(0, 0, w, h, borderPaint);
		// The primary color is painted first so it shows through the half-transparent tile colors
		// set by updateColors.
		borderPaint.setColor(color);
		canvas.drawRect(0, 0, w, h, borderPaint);

		canvas.drawText(tile.letter, (int) (w / 2), (int) yOrigin, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	public void shake() {
		// A shake is never restarted while any animation flag is on; the flag clears when the
		// shake ends.
		if (animating) return;

		animating = true;
		// The set is built once and reused; the six steps rock between ±10° and settle at 0° over
		// 1000 ms.
		if (shakeAnimator == null) {
			Animator a1 = ObjectAnimator.ofFloat(this, "rotation", 0, 10).setDuration(100);
			Animator a2 = ObjectAnimator.ofFloat(this, "rotation", 10, -10).setDuration(100);
			Animator a3 = ObjectAnimator.ofFloat(this, "rotation", -10, 10).setDuration(150);
			Animator a4 = ObjectAnimator.ofFloat(this, "rotation", 10, -5).setDuration(150);
			Animator a5 = ObjectAnimator.ofFloat(this, "rotation", -5, 5).setDuration(200);
			Animator a6 = ObjectAnimator.ofFloat(this, "rotation", 5, 0).setDuration(300);

			shakeAnimator = new AnimatorSet();
			shakeAnimator.playSequentially(a1, a2, a3, a4, a5, a6);
			shakeAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					setAnimating(Letter.this, false);
				}
			});

		}
		shakeAnimator.start();
	}

	public void setHome(int x, int y) {
		homeX = x;
		homeY = y;
	}

	public void animateTo(int x, int y) {
		// A letter sitting at the origin jumps straight to the target instead of animating.
		if (getX() == 0 && getY() == 0) {
			setX(x);
			setY(y);
			return;
		}
		animating = true;
		if (returnAnimator == null) {
			xAnimator = ObjectAnimator.ofFloat(this, View.X, 0);
			yAnimator = ObjectAnimator.ofFloat(this, View.Y, 0);
			returnAnimator = new AnimatorSet();
			returnAnimator.setInterpolator(new DecelerateInterpolator(1));
			returnAnimator.setDuration(300);
			returnAnimator.playTogether(xAnimator, yAnimator);
			returnAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					setAnimating(Letter.this, false);
				}
			});
		}
		// The shared animators are stopped before retargeting; a single value makes each one run
		// from the current position to the target over 300 ms.
		returnAnimator.cancel();
		xAnimator.setFloatValues(x);
		yAnimator.setFloatValues(y);
		returnAnimator.start();
	}

	public void startDrag() {
		// A letter that is animating is not tilted or flagged as dragging.
		if (animating) return;

		Debugging.log("Letter", "startDrag()," + this);
		bringToFront();
		dragging = true;

		Random random = new Random();

		// The tilt goes randomly 8° left or right, added to the current rotation.
		int direction = random.nextInt(2);
		int degrees = direction > 0 ? 8 : -8;
		float currentDegrees = getRotation();
		AnimationUtils.rotate(this, currentDegrees, currentDegrees + degrees, 300);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDidMove(boolean value) {
		didMove = value;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setTile(Tile tile) {
		this.tile = tile;
		// Writes this view's id into the tile's score field.
		tile.score = id;
		updateColors(false);
	}

	public void updateColors(boolean invalidate) {

		// The team's own tiles use the highlight color and other owners use the secondary color;
		// protected tiles are opaque, and the others use alpha 127, about half transparent.
		if (tile.getOwner() == team) {
			if (tile.protectedTile == true) {
				textPaint.setColor(ThemeHelper.boardColor);
				setColor(ThemeHelper.highlightColor);
			} else {
				if (ThemeHelper.isDarkTheme()) {
					textPaint.setColor(ThemeHelper.accentColor);
				} else {
					textPaint.setColor(Color.BLACK);
				}
				setColor(Color.argb(127, Color.red(ThemeHelper.highlightColor), Color.green(ThemeHelper.highlightColor),
				    Color.blue(ThemeHelper.highlightColor)));
			}
		} else if (tile.getOwner() == 127) {
			// do nothing
		} else {
			// An owner of 127 skips both branches and keeps the existing colors.
			if (tile.protectedTile == true) {
				textPaint.setColor(ThemeHelper.tileTextColor);
				setColor(ThemeHelper.secondaryColor);
			} else {
				if (ThemeHelper.isDarkTheme()) {
					textPaint.setColor(ThemeHelper.accentColor);
				} else {
					textPaint.setColor(Color.BLACK);
				}
				setColor(Color.argb(127, Color.red(ThemeHelper.secondaryColor), Color.green(ThemeHelper.secondaryColor),
				    Color.blue(ThemeHelper.secondaryColor)));
			}
		}

		// Only repaints when asked, so a caller can change colors without forcing a redraw.
		if (invalidate) {
			invalidate();
		}
	}

	@Override
	public String toString() {
		return "Letter:" + this.tile.letter + ":" + this.id;
	}

	public String getText() {
		return tile.letter;
	}
}
