/*
 * A square view that draws a background and an inset image and sends its touches to its Game. The
 * drawables it is given may be shared, so onDraw keeps its own mutated copies and makes new ones
 * only when a different drawable object is set. Subclasses set elementType and the drawables in
 * their constructors. Row and col are stored here and are not kept in step with the slot the cell
 * occupies.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.obbevel.common.Game;

/**
 * One square of a board: a background, and an image inset by a padding given as a fraction of
 * the cell's side. Touches go to its Game.
 */
public abstract class Cell extends View {

	/**
	 * Default padding of an element, as a fraction of the cell's side.
	 */
	public static final double MAX_SIZE = 0.05;

	protected Context context;
	protected Game game;
	protected Drawable bkImage;
	/**
	 * Set by subclasses; the base class never assigns it.
	 */
	protected Type elementType;
	/**
	 * Copied by cloneCellElem; nothing in this class reads it otherwise.
	 */
	protected boolean isActive = true;
	protected boolean disabled = false;

	private int row;
	private int col;
	private Drawable image;
	/**
	 * The inset on each side as a fraction of the side length; onDraw limits it to the range 0 to
	 * 0.5.
	 */
	private double padding = 0;

	// Per-cell copies of the shared drawables, so that bounds and alpha stay this cell's own.
	private Drawable bkSource;
	private Drawable bkCopy;
	private Drawable imageSource;
	private Drawable imageCopy;

	public Cell(Context context, Game game, int row, int col) {
		super(context);
		this.context = context;
		this.game = game;
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public Type getElementType() {
		return elementType;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
		// The redraw makes onDraw copy the new drawable, because it compares drawables by
		// identity.
		invalidate();
	}

	public Drawable getBGImage() {
		return bkImage;
	}

	public void setBGImage(Drawable bkImage) {
		this.bkImage = bkImage;
		invalidate();
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		invalidate();
	}

	public double getPadding() {
		return padding;
	}

	public void setPadding(double padding) {
		this.padding = padding;
		invalidate();
	}

	/**
	 * The padding in percent of the cell's side.
	 */
	public void setPaddingProc(double paddingProc) {
		// For example, 5 percent becomes 0.05.
		setPadding(paddingProc / 100);
	}

	/**
	 * The cell's side in pixels.
	 */
	public int getSize() {
		// Before layout the width is 0, so the measured width is used instead.
		return getWidth() != 0 ? getWidth() : getMeasuredWidth();
	}

	/**
	 * Back from a selected or pressed look.
	 */
	public void normal() {
		setSelected(false);
		setPressed(false);
		invalidate();
	}

	public boolean isFullElem() {
		// The base cell is never a full element; Board.isElemAt relies on subclasses overriding
		// this.
		return false;
	}

	/**
	 * Alpha (0-255) the image is drawn with.
	 */
	protected int getCustomAlpha() {
		return 255;
	}

	/**
	 * Special (bonus) types are not dimmed when disabled.
	 */
	public boolean isSpecialType() {
		return TypeUtil.isBonusType(elementType);
	}

	/**
	 * A copy of this element at another place.
	 */
	public Cell cloneCellElem(int row, int col) {
		// Always builds a CellElem, whatever the subclass; subclasses that need their own kind
		// override this, as CellDoubleSide does.
		CellElem copy = new CellElem(context, game, row, col, elementType, bkImage);
		copy.setImage(image);
		copy.setPadding(padding);
		copy.setDisabled(disabled);
		copy.isActive = isActive;
		return copy;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Square: the side is the width given, or the height when no width is.
		int size = getMeasuredWidth() != 0 ? getMeasuredWidth() : getMeasuredHeight();
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Compared by reference, so setting the same drawable object again keeps the existing
		// copy.
		if (bkImage != bkSource) {
			bkSource = bkImage;
			bkCopy = copyOf(bkImage);
		}
		if (image != imageSource) {
			imageSource = image;
			imageCopy = copyOf(image);
		}
		if (bkCopy != null) {
			// The drawable state carries pressed and selected, so state-list drawables change with
			// normal().
			bkCopy.setState(getDrawableState());
			bkCopy.setBounds(0, 0, width, height);
			bkCopy.draw(canvas);
		}
		if (imageCopy != null) {
			// The clamp keeps the bounds from inverting. At width 100 and padding 0.05 the inset
			// is 5 px, and the image spans 5 to 95.
			double p = Math.max(0, Math.min(getPadding(), 0.5));
			int padX = (int) (width * p);
			int padY = (int) (height * p);
			imageCopy.setState(getDrawableState());
			imageCopy.setBounds(padX, padY, width - padX, height - padY);
			// The alpha is set on this cell's copy only, so cells sharing a source drawable are
			// not dimmed together.
			imageCopy.setAlpha(getCustomAlpha());
			imageCopy.draw(canvas);
		}
	}

	private Drawable copyOf(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Drawable.ConstantState state = drawable.getConstantState();
		if (state == null) {
			// Without a constant state no separate instance can be made, so mutate() on the given
			// drawable is used.
			return drawable.mutate();
		}
		// The new instance is mutated so that its bounds, state and alpha belong to this cell
		// alone.
		return state.newDrawable(getResources()).mutate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every action returns true, so the cell keeps receiving the whole gesture; moves and
		// other actions are consumed without being passed to the game, and the game's return
		// values are ignored.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			game.processSingleClickDown(this);
			return true;
		case MotionEvent.ACTION_UP:
			game.processSingleClickUp();
			return true;
		case MotionEvent.ACTION_CANCEL:
			game.processSingleClickCancel();
			return true;
		}
		return true;
	}
}
