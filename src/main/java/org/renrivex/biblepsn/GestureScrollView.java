/*
 * Adds pinch zoom to the fling handling it inherits: every touch goes first to a scale detector,
 * then on to the parent's dispatch, which still feeds the fling detector and normal scrolling.
 */
package org.renrivex.biblepsn;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Scroll view for Android 2.2 and newer: turns chapters by fling and zooms the text by pinch.
 */
public class GestureScrollView extends GestureScrollViewPreFroyo {

  private ScaleGestureDetector scaleDetector;

  public GestureScrollView(Context context) {
	super(context);
	scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each step scales the current zoom, which is 1 at the starting size.
			activity.zoomTo(activity.getZoom() * detector.getScaleFactor());
			return true;
		}
	});
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
	// Fed before the parent, so both detectors see every event; the detector's return value is
	// ignored.
	scaleDetector.onTouchEvent(ev);
	return super.dispatchTouchEvent(ev);
  }
}
