/*
 * Turns chapters with a horizontal fling over a scroll view: every touch passes through a gesture
 * detector and then on to normal scrolling, and a fling calls back into the hosting activity to
 * move one chapter.
 */
package org.renrivex.biblepsn;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view for the chapter text that turns chapters by a horizontal fling. Uses nothing newer
 * than Android 1.0, so it serves on 1.5 and older.
 */
public class GestureScrollViewPreDonut extends ScrollView {

  protected biblepsn activity;
  private GestureDetector gestureDetector;

  @SuppressWarnings("deprecation")
  public GestureScrollViewPreDonut(Context context) {
	super(context);
	// The cast throws ClassCastException unless the context is that activity; subclasses also call
	// through this field.
	activity = (biblepsn) context;
	gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A mostly vertical fling is left to the scroll view.
			if (Math.abs(velocityX) <= Math.abs(velocityY)) {
				return false;
			}
			// Pashto reads right to left and forward sits on the left: a fling to the right goes on.
			if (velocityX > 0) {
				activity.navNextChapter();
			} else {
				activity.navPrevChapter();
			}
			return true;
		}
	});
  }

  // Sees every touch before the text view's links take it, then hands it on.
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
	gestureDetector.onTouchEvent(ev);
	return super.dispatchTouchEvent(ev);
  }
}
