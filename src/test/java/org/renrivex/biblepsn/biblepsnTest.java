/*
 * Starts the activity under Robolectric before each test and finds the book and chapter spinners.
 * The chapter text is reached through the last child of the outer layout, whose first child is the
 * text view. Helpers that change state drain the main looper afterwards, so posted work such as
 * loading a chapter has run before any assertion. Touches are raw multi-pointer motion events
 * sharing one down time, with the clock advanced 10 ms per event, dispatched straight to the
 * scroll view.
 */
package org.renrivex.biblepsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Drives the activity as Robolectric starts it, through its views, buttons and touches. */
@RunWith(RobolectricTestRunner.class)
public class biblepsnTest {

  private static final String MATTHEW_1 = "Matthew 1";
  private static final String MATTHEW_2 = "Matthew 2";

  private biblepsn activity;
  private Spinner books;
  private Spinner chapters;
  private long downTime;
  private long time;

  @Before
  public void start() {
	activity = Robolectric.buildActivity(biblepsn.class).setup().get();
	// Runs work posted during setup, so the first chapter is shown before any test reads it.
	idle();
	books = activity.findViewById(R.id.spinner);
	chapters = activity.findViewById(R.id.spinner2);
  }

  private static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
  }

  private ScrollView scrollView() {
	LinearLayout layout = activity.findViewById(R.id.outerLayout);
	// A view added after the scroll view in the outer layout would break every lookup here.
	return (ScrollView) layout.getChildAt(layout.getChildCount() - 1);
  }

  private TextView text() {
	return (TextView) scrollView().getChildAt(0);
  }

  private String shown() {
	return text().getText().toString();
  }

  private void select(Spinner spinner, int position) {
	spinner.setSelection(position);
	idle();
  }

  private void assertButtons(int back, int fwd) {
	assertEquals(back, activity.findViewById(R.id.backbutton).getVisibility());
	assertEquals(fwd, activity.findViewById(R.id.fwdbutton).getVisibility());
  }

  /** Dispatches one touch to the scroll view, with one x,y pair a pointer. */
  private void touch(int action, float... xy) {
	// Half the coordinate count gives the pointer count, so 60,200,260,200 makes two pointers with
	// ids 0 and 1; an odd trailing value is dropped.
	int n = xy.length / 2;
	MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
	MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
	for (int i = 0; i < n; i++) {
		props[i] = new MotionEvent.PointerProperties();
		props[i].id = i;
		props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		coords[i] = new MotionEvent.PointerCoords();
		coords[i].x = xy[2 * i];
		coords[i].y = xy[2 * i + 1];
		coords[i].pressure = 1;
		coords[i].size = 1;
	}
	if (action == MotionEvent.ACTION_DOWN) {
		// Only a down starts the gesture clock; later events of the same gesture keep that down
		// time and step on from it.
		downTime = time = SystemClock.uptimeMillis();
	}
	time += 10;
	// Meta state, buttons, device, edges, source and flags are zero and both precisions are 1; the
	// event is recycled right after dispatch.
	MotionEvent event = MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	scrollView().dispatchTouchEvent(event);
	event.recycle();
	idle();
  }

  private void fling(float fromX, float fromY, float toX, float toY) {
	touch(MotionEvent.ACTION_DOWN, fromX, fromY);
	// The three events span 20 ms, so a 200 px move is a fast fling.
	touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
	touch(MotionEvent.ACTION_UP, toX, toY);
  }

  // The README's start command runs this test, which prints what is shown.
  @Test
  public void startOpensMatthew1() {
	System.out.println(shown());
	assertTrue(shown().contains(MATTHEW_1));
	assertEquals(27, books.getCount());
	TextView book = (TextView) books.getSelectedView();
	// Book names sit right-aligned and share the chapter text's typeface, in the closed spinner
	// and in the last drop-down row at position 26.
	assertEquals(Gravity.RIGHT, book.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	assertSame(text().getTypeface(), book.getTypeface());
	TextView row = (TextView) books.getAdapter().getDropDownView(26, null, books);
	assertEquals(books.getItemAtPosition(26), row.getText().toString());
	assertEquals(Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	assertEquals(28, chapters.getCount());
	// Chapter labels use Extended Arabic-Indic digits: one at position 0, and two then eight for
	// 28 at position 27.
	assertEquals("\u06f1", chapters.getItemAtPosition(0));
	assertEquals("\u06f2\u06f8", chapters.getItemAtPosition(27));
	assertEquals(Gravity.RIGHT, text().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	assertEquals(Color.BLACK, text().getCurrentTextColor());
	assertEquals(Color.WHITE, ((ColorDrawable) text().getBackground()).getColor());
	assertTrue(text().getMovementMethod() instanceof LinkMovementMethod);
	assertEquals(1, ((Spanned) text().getText()).getSpans(0, shown().length(), URLSpan.class).length);
	// On the first chapter only the forward button shows.
	assertButtons(View.INVISIBLE, View.VISIBLE);
  }

  @Test
  public void choosingBookRebuildsChaptersAndOpensItsFirst() {
	// Leaving chapter 1 first shows that a new book resets the chapter to 1.
	select(chapters, 1);
	select(books, 1);
	assertEquals(16, chapters.getCount());
	assertEquals("\u06f1\u06f6", chapters.getItemAtPosition(15));
	assertEquals(1, activity.getCurrentChapter());
	assertButtons(View.INVISIBLE, View.VISIBLE);
	// A book with a single chapter hides both buttons.
	select(books, 17);
	assertEquals(1, chapters.getCount());
	assertButtons(View.INVISIBLE, View.INVISIBLE);
	select(books, 0);
	assertEquals(28, chapters.getCount());
	assertTrue(shown().contains(MATTHEW_1));
	assertEquals(View.VISIBLE, scrollView().getVisibility());
  }

  @Test
  public void choosingChapterShowsItFromTop() {
	StringBuilder lines = new StringBuilder();
	for (int i = 0; i < 300; i++) {
		lines.append("line\n");
	}
	// 300 lines make the text tall enough to scroll to 2000, which the chapter change must reset
	// to 0.
	text().setText(lines);
	idle();
	scrollView().scrollTo(0, 2000);
	assertEquals(2000, scrollView().getScrollY());
	select(chapters, 1);
	assertTrue(shown().contains(MATTHEW_2));
	assertEquals(0, scrollView().getScrollY());
	// Middle chapters show both buttons; the last hides forward.
	assertButtons(View.VISIBLE, View.VISIBLE);
	select(chapters, 27);
	assertButtons(View.VISIBLE, View.INVISIBLE);
  }

  @Test
  public void buttonsMoveOneChapterWithinTheBook() {
	activity.findViewById(R.id.fwdbutton).performClick();
	idle();
	assertTrue(shown().contains(MATTHEW_2));
	activity.findViewById(R.id.backbutton).performClick();
	idle();
	assertTrue(shown().contains(MATTHEW_1));
	// Going back from chapter 1 or forward from 28 leaves the chapter unchanged at the book's
	// ends.
	activity.navPrevChapter();
	assertEquals(1, activity.getCurrentChapter());
	select(chapters, 27);
	activity.navNextChapter();
	assertEquals(28, activity.getCurrentChapter());
  }

  @Test
  public void missingChapterShowsBlankText() {
	select(chapters, 2);
	// Chapter 3 of Matthew yields empty text while the scroll view stays visible.
	assertEquals("", shown());
	assertEquals(View.VISIBLE, scrollView().getVisibility());
  }

  // Pashto reads right to left, so a fling to the right goes forward.
  @Test
  public void horizontalFlingTurnsChapters() {
	// 60 to 260 at fixed y flings right, forward to 2; the reverse returns to 1; the third moves
	// 10 across and 200 down, so it stays a scroll.
	fling(60, 200, 260, 200);
	assertEquals(2, activity.getCurrentChapter());
	assertTrue(shown().contains(MATTHEW_2));
	fling(260, 200, 60, 200);
	assertEquals(1, activity.getCurrentChapter());
	fling(100, 60, 110, 260);
	assertEquals(1, activity.getCurrentChapter());
  }

  @Test
  public void pinchZoomsTheText() {
	assertTrue(scrollView() instanceof GestureScrollView);
	float before = text().getTextSize();
	touch(MotionEvent.ACTION_DOWN, 60, 200);
	// The second finger goes down with pointer index 1 packed into the action's index bits.
	touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200);
	// The finger span grows from 200 px to 400 px over three moves, and the test needs the product
	// of the zoom steps above 1.5.
	touch(MotionEvent.ACTION_MOVE, 40, 200, 280, 200);
	touch(MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
	touch(MotionEvent.ACTION_MOVE, 0, 200, 400, 200);
	assertTrue(activity.getZoom() > 1.5f);
	// Zoom and scale must agree within 0.01, and the text size must equal starting size times zoom
	// within half a pixel.
	assertEquals(activity.getZoom(), activity.getScale(), 0.01f);
	assertEquals(before * activity.getZoom(), text().getTextSize(), 0.5f);
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void zoomIsRelativeToTheStartingSizeOnAnyDensity() {
	// Under xhdpi, zoomTo(1.5) must read back as 1.5, so zoom does not fold in screen density.
	activity.zoomTo(1.5f);
	assertEquals(1.5f, activity.getZoom(), 0.01f);
  }

  @Test
  public void olderReleasesGetOlderScrollViewsThatFling() {
	// Rerunning start after setting the release builds a fresh activity whose scroll view class
	// follows the release; each fling still reaches chapter 2.
	ShadowBuild.setVersionRelease("2.1");
	start();
	assertEquals(GestureScrollViewPreFroyo.class, scrollView().getClass());
	fling(60, 200, 260, 200);
	assertEquals(2, activity.getCurrentChapter());
	ShadowBuild.setVersionRelease("1.5");
	start();
	assertEquals(GestureScrollViewPreDonut.class, scrollView().getClass());
	fling(60, 200, 260, 200);
	assertEquals(2, activity.getCurrentChapter());
  }
}
