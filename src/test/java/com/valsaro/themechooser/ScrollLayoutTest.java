/*
 * The paging rule of ScrollLayout: a slow release settles on the nearest page, a fling turns one
 * page, and neither goes past the first or the last page.
 */
package com.valsaro.themechooser;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScrollLayoutTest extends ThemesTestBase {
	private ScrollLayout mScroll;
	private final List<Integer> mPages = new ArrayList<Integer>();

	@Before
	public void setUpThreePages() {
		mScroll = new ScrollLayout(mApp, null);
		for (int i = 0; i < 3; i++) {
			mScroll.addView(new View(mApp));
		}
		mScroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		mScroll.layout(0, 0, 300, 500);
		mScroll.setPageListener(page -> mPages.add(page));
	}

	/** Drags across the view from fromX to toX in four moves over the given time. */
	static void swipe(View view, float fromX, float toX, long millis) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 4, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void slowDragSettlesOnTheNearestPage() {
		swipe(mScroll, 250, 140, 2000);
		assertEquals("[]", mPages.toString());
		swipe(mScroll, 250, 90, 2000);
		assertEquals("[1]", mPages.toString());
	}

	@Test
	public void flingTurnsOnePageAndStopsAtTheEnds() {
		swipe(mScroll, 200, 100, 50);
		swipe(mScroll, 200, 100, 50);
		swipe(mScroll, 200, 100, 50);
		swipe(mScroll, 100, 200, 50);
		swipe(mScroll, 100, 200, 50);
		swipe(mScroll, 100, 200, 50);
		assertEquals("[1, 2, 1, 0]", mPages.toString());
	}
}
