/*
 * Drives the intro pager with synthetic flings and checks that a fling past the last page opens
 * the plan list. It then opens each help screen and the about screen to check that it shows text
 * and that its back button finishes it.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The intro, and the help topics and about that no other test opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.mountStorage();
	}

	/** Down, move and up through the intro's own onTouchEvent, dx pixels in 40 ms. */
	private static void fling(NavigationActivity a, int dx) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Events arrive at 0, 20 and 40 ms, moving from x 400 to 400 plus dx at y 300. A dx of
			// -300 gives 400, 250 and 100, a left fling that turns to the next page.
			a.onTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 400 + dx * i / 2, 300, 0));
		}
	}

	private static void assertPage(NavigationActivity a, int page, String caption) {
		assertEquals(caption, ((TextView) a.findViewById(R.id.content)).getText().toString());
		int[] dots = { R.id.point0, R.id.point1, R.id.point2, R.id.point3 };
		for (int i = 0; i < 4; i++) {
			// The current page's dot is the one made from navigation_point_down; the other three
			// use navigation_point_up.
			assertEquals(i == page ? R.drawable.navigation_point_down : R.drawable.navigation_point_up,
					shadowOf(a.findViewById(dots[i]).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void flingsPageThroughTheIntroAndTheLastOpensThePlanList() {
		NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		String[] captions = { "一早一晚双闹钟，规律生活新开始", "起床拼拼图，新一天，满能量！", "统计数据天天有，有比较，很清楚",
				"互助小组随身伴，坚持不懈好习惯" };
		assertPage(a, 0, captions[0]);
		fling(a, 300);
		// A right fling on the first page leaves it there.
		assertPage(a, 0, captions[0]);
		for (int p = 1; p < 4; p++) {
			fling(a, -300);
			assertPage(a, p, captions[p]);
		}
		// A 60-pixel fling is too short to turn the page.
		fling(a, -60);
		assertPage(a, 3, captions[3]);
		fling(a, 300);
		assertPage(a, 2, captions[2]);
		fling(a, -300);
		// Arriving at the last page opens nothing. Only a further left fling from that page starts
		// the plan list and finishes the intro.
		assertNull(shadowOf(a).getNextStartedActivity());
		fling(a, -300);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlermStatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		AlermStatActivity s = Robolectric.buildActivity(AlermStatActivity.class, next).setup().get();
		assertNotNull(s.findViewById(R.id.list));
		assertNotNull(s.findViewById(R.id.user_name));
		assertTrue(s.findViewById(R.id.item_grid).isShown());
	}

	@Test
	public void helpTopicsAndAboutShowTheirTextAndGoBack() {
		for (Class<? extends Activity> screen : Arrays.asList(HelpGroupActivity.class, HelpPicActivity.class, HelpDataActivity.class,
				HelpErrorActivity.class, AboutActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertFalse(((TextView) a.findViewById(R.id.text)).getText().toString().isEmpty());
			a.findViewById(R.id.back).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
