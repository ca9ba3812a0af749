/*
 * Computes LinearLayout and RelativeLayout parameters for dialog and menu buttons. Every size and
 * margin is a fraction of the screen width taken from the DisplayMetrics argument, so heights
 * scale with width alone too. Each method builds a new params object per call and shares no state,
 * so one result can be applied to a single view without touching others. The worked numbers below
 * assume a 1080 px wide screen.
 */
package com.obbevel.common.dialogs;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

public class DialogSettings {

	/**
	 * Side margins of width/60 and vertical margins of width/100 use integer division: at 1080 px
	 * that is 18 and 10 (10.8 truncated). Height is 108; width is 270 on a tablet and otherwise
	 * 1080/3.3 = 327.27 cast to 327.
	 */
	public static LayoutParams setDialogParams(DisplayMetrics dm, boolean isTablet) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.leftMargin = dm.widthPixels / 60;
		p.rightMargin = dm.widthPixels / 60;
		p.bottomMargin = dm.widthPixels / 100;
		p.topMargin = dm.widthPixels / 100;
		
		p.height = dm.widthPixels / 10;
		if (isTablet) p.width = dm.widthPixels / 4;
		else p.width = (int) (dm.widthPixels / 3.3);
		p.gravity = Gravity.CENTER_VERTICAL;
		return p;
	}

	/**
	 * Vertical margins are width/70 (15 at 1080 px) and the width is a fixed width/3 = 360; no
	 * gravity is set.
	 */
	public static LayoutParams setNewDialogParams(DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.leftMargin = dm.widthPixels / 60;
		p.rightMargin = dm.widthPixels / 60;
		p.bottomMargin = dm.widthPixels / 70;
		p.topMargin = dm.widthPixels / 70;
		
		p.width = dm.widthPixels / 3;
		p.height = dm.widthPixels / 10;
		return p;
	}

	public static RelativeLayout.LayoutParams setDialogRelativeParams(DisplayMetrics dm) {
		// The FILL_PARENT height passed here is overwritten by the explicit height below, giving
		// 360 x 77 with 21 px margins on all sides at 1080 px.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		p.leftMargin = dm.widthPixels / 50;
		p.rightMargin = dm.widthPixels / 50;
		p.bottomMargin = dm.widthPixels / 50;
		p.topMargin = dm.widthPixels / 50;
		p.width = dm.widthPixels / 3;
		p.height = dm.widthPixels / 14;
		return p;
	}

	/**
	 * No margins at all: 360 x 135 at 1080 px, centered vertically within its parent.
	 */
	public static LayoutParams setMainDialogParams(DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.width = dm.widthPixels / 3;
		p.height = dm.widthPixels / 8;
		p.gravity = Gravity.CENTER_VERTICAL;
		return p;
	}

	/**
	 * Equal side margins of width/4 put a lone button between them: at 1080 px, 270 + 360 + 270 =
	 * 900.
	 */
	public static LayoutParams setOneDialogParams(DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.leftMargin = dm.widthPixels / 4;
		p.rightMargin = dm.widthPixels / 4;
		p.bottomMargin = dm.widthPixels / 50;
		p.topMargin = dm.widthPixels / 50;
		p.width = dm.widthPixels / 3;
		p.height = dm.widthPixels / 10;
		return p;
	}

	/**
	 * The left margin adds two separately truncated terms, 27 + 4 = 31 at 1080 px, against a 4 px
	 * right margin and 9 px above and below. setOneDialogParamsMenuRight mirrors these two sides.
	 */
	public static LayoutParams  setOneDialogParamsMenuLeft (DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		p.leftMargin = dm.widthPixels / 40 + dm.widthPixels / 240;
		p.rightMargin = dm.widthPixels / 240;
		p.bottomMargin = dm.widthPixels / 120;
		p.topMargin = dm.widthPixels / 120;
		p.width = dm.widthPixels / 3;
		p.height = dm.widthPixels / 10;
		return p;
	}

	public static LayoutParams  setOneDialogParamsMenuRight (DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		p.leftMargin = dm.widthPixels / 240;
		p.rightMargin = dm.widthPixels / 40 + dm.widthPixels / 240;
		p.bottomMargin = dm.widthPixels / 120;
		p.topMargin = dm.widthPixels / 120;
		p.width = dm.widthPixels / 3;
		p.height = dm.widthPixels / 10;
		return p;
	}

	public static LayoutParams  setTwoDialogParamsMenu (DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Each fraction is truncated to int before the 1.15 scale, and the product is truncated
		// again. For example width/7 = 154, times 1.15 = 177.1, gives height 177; the left margin
		// goes 135 to 155 and the width 270 to 310.
		p.leftMargin = (int) ((dm.widthPixels / 8) * 1.15f) ;
		p.bottomMargin = (int) ((dm.widthPixels / 120) * 1.15f);
		p.topMargin = (int) ((dm.widthPixels / 120) * 1.15f);
		p.width = (int) ((dm.widthPixels / 4) * 1.15f);
		p.height = (int) ((dm.widthPixels / 7) * 1.15f);
		return p;
	}

	/**
	 * Only the right margin is set here and only the left one in setTwoDialogParamsMenuRight;
	 * otherwise the two match. 1080/58 = 18, scaled to 20.7, gives 20, and the button is square at
	 * 155 x 155.
	 */
	public static LayoutParams  setTwoDialogParamsMenuLeft (DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		p.rightMargin = (int) ((dm.widthPixels / 58) * 1.15f) ;
		p.bottomMargin = (int) ((dm.widthPixels / 120) * 1.15f);
		p.topMargin = (int) ((dm.widthPixels / 120) * 1.15f);
		p.width = (int) ((dm.widthPixels / 8) * 1.15f) ;
		p.height = (int) ((dm.widthPixels / 8) * 1.15f) ;
		return p;
	}

	public static LayoutParams  setTwoDialogParamsMenuRight (DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		p.leftMargin = (int) ((dm.widthPixels / 58) * 1.15f) ;
		p.bottomMargin = (int) ((dm.widthPixels / 120) * 1.15f);
		p.topMargin = (int) ((dm.widthPixels / 120) * 1.15f);
		p.width = (int) ((dm.widthPixels / 8) * 1.15f) ;
		p.height = (int) ((dm.widthPixels / 8) * 1.15f) ;
		return p;
	}

	public static LayoutParams setRewardVideoParams(DisplayMetrics dm) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.leftMargin = dm.widthPixels / 30;
		p.rightMargin = dm.widthPixels / 30;
		p.bottomMargin = dm.widthPixels / 50;
		p.topMargin = dm.widthPixels / 50;
		// Floating division: 1080/3.7 = 291.89 cast to 291, with 36 px side and 21 px vertical
		// margins.
		p.width = (int) (dm.widthPixels / 3.7);
		p.height = dm.widthPixels / 10;
		p.gravity = Gravity.CENTER_VERTICAL;
		return p;
	}

	public static RelativeLayout.LayoutParams setThreeButtonsParams(DisplayMetrics dm, int gapCount, int buttonCount) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each term is cast to int on its own before gapCount and buttonCount multiply it. That
		// gives gapCount steps of width/9.818 plus buttonCount button widths: at 1080 px,
		// 110*gapCount + 210*buttonCount.
		p.leftMargin = (int) (dm.widthPixels / 9.818) * gapCount + (int) (dm.widthPixels / 5.14) * buttonCount;
		p.bottomMargin = dm.widthPixels / 50;
		p.topMargin = dm.widthPixels / 36;
		p.width = (int) (dm.widthPixels / 5.14);
		// 1080/3.54 = 305.08 gives a 305 px tall tile, with a 30 px top margin (1080/36) and 21 px
		// below.
		p.height =  (int) (dm.widthPixels / 3.54);
		// All buttons from this method are placed from the parent's left edge; only leftMargin,
		// set from gapCount and buttonCount, differs between them.
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		return p;
	}

}
