/*
 * Only passes the context up, so it flings exactly as its parent; the test expects this class on
 * release 2.1.
 */
package org.renrivex.biblepsn;

import android.content.Context;

/**
 * Scroll view for Android 1.6 to 2.1: turns chapters by fling, as on older releases.
 */
public class GestureScrollViewPreFroyo extends GestureScrollViewPreDonut {

  public GestureScrollViewPreFroyo(Context context) {
	super(context);
  }
}
