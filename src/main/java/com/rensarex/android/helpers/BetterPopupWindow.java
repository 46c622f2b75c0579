/*
 * Wraps a PopupWindow whose content a subclass supplies. The constructor builds the window from
 * the anchor's context, installs an interceptor that closes it on outside touches, and then calls
 * onCreate. Because onCreate runs inside this constructor, a subclass's field initializers and
 * constructor body have not run yet at that point. showLikeQuickAction calls prepare, measures the
 * content against the screen, picks an on-screen position beside the anchor and shows the window.
 * dismiss can be called at any time after construction.
 */
package com.rensarex.android.helpers;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rensarex.android.R;

/**
 * A small popup tied to an anchor view. A subclass builds its content in onCreate(), which runs
 * from this constructor once the window exists and the anchor is set, and passes it to
 * setContentView(). A touch outside the popup or the back key closes it.
 */
public abstract class BetterPopupWindow {

	protected View anchor;
	private PopupWindow window;
	private View root;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes only outside touches. Every other event returns false, so the popup's
				// own views handle it as usual.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		onCreate();
	}

	/**
	 * Builds the content and calls setContentView().
	 */
	protected abstract void onCreate();

	protected void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	/**
	 * Sets up the window before it is shown. Content must have been set in onCreate().
	 */
	private void prepare() {
		if (root == null) {
			// Checked on every show, so content missing from onCreate fails at the first
			// showLikeQuickAction.
			throw new IllegalStateException("setContentView was not called from onCreate");
		}
		// Outside touches reach the interceptor only when the window has a background.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// Focus is what lets the window take the back key.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	/**
	 * Shows the popup centred on the anchor: above it when the popup fits there, growing up from
	 * the anchor, and otherwise below it, growing down.
	 */
	public void showLikeQuickAction() {
		prepare();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// The content was inflated without a parent, so it gets wrap_content params to measure.
		if (root.getLayoutParams() == null) {
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// AT_MOST with the screen size means the measured popup is never larger than the screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int popupWidth = root.getMeasuredWidth();
		int popupHeight = root.getMeasuredHeight();

		// Centred on the anchor and then pushed inside the screen. With a screen width of 720, a
		// popup width of 300 and an anchor centre of 650, x is 500, and because 500 + 300 > 720 it
		// becomes 420.
		int x = anchorRect.centerX() - popupWidth / 2;
		if (x + popupWidth > screenWidth)
			x = screenWidth - popupWidth;
		if (x < 0)
			x = 0;

		int y;
		// With the anchor's top at 100 and a popup height of 150, 100 - 150 is below 0, so the
		// popup goes under the anchor at its bottom edge.
		if (anchorRect.top - popupHeight >= 0) {
			y = anchorRect.top - popupHeight;
			window.setAnimationStyle(R.style.Animations_GrowFromBottom);
		} else {
			y = anchorRect.bottom;
			window.setAnimationStyle(R.style.Animations_GrowFromTop);
		}

		// With NO_GRAVITY, x and y are the popup's top-left corner in screen coordinates, matching
		// getLocationOnScreen.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
