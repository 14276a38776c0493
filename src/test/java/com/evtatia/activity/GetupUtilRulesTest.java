/*
 * Checks the rules that GetupUtil plans rest on, under Robolectric. A saved plan reads back equal,
 * and a slot never written reads back null. setAlerm schedules daily RTC_WAKEUP alarms that the
 * trigger helper finds in the shadow AlarmManager by request code. getDayOfWeek numbers days from
 * Sunday whatever the calendar's first day is, and the dial adapter turns a point into whole
 * degrees.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;

import com.evtatia.adapter.MyDegreeAdapter;
import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PRingtone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;

/** The rules that plans rest on: plan storage, alarm times and days; the dial's angle. */
@RunWith(RobolectricTestRunner.class)
public class GetupUtilRulesTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void planStorageRoundTrip() {
		PAlerm alerm = new PAlerm("甲", "06:30", false, "", true, new boolean[]{true, false, true, false, true, false, true},
				"sea", "大海", new PRingtone("晨曲", "/sdcard/Music/晨曲.mp3"), true, 0, 30, 100, true);
		GetupUtil.saveAlerm(app, 0, alerm);
		assertEquals(alerm, GetupUtil.loadAlerm(app, 0));
		// Slot 1 is never written in this test, so nothing is stored there.
		assertNull(GetupUtil.loadAlerm(app, 1));
	}

	/**
	 * Returns the trigger time of the first scheduled alarm whose PendingIntent has this request
	 * code, or null if there is none; along the way it checks that the alarm repeats every
	 * 86400000 ms (one day) and wakes the device.
	 */
	private Long trigger(int requestCode) {
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == requestCode) {
				assertEquals(86400000L, a.interval);
				assertEquals(AlarmManager.RTC_WAKEUP, a.type);
				return a.triggerAtTime;
			}
		}
		return null;
	}

	/** A time a minute from now (or ago), at its whole minute. */
	private static Calendar minuteFromNow(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// Zeroing seconds and milliseconds matches the whole-minute times built from an HH:MM
		// text, so trigger times compare exactly.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void setAlermMovesPastTimesToTomorrowAndCancelsOffOrEmptyTimes() {
		Calendar past = minuteFromNow(-1), future = minuteFromNow(1);
		PAlerm alerm = new PAlerm("甲");
		alerm.setMorningTime(GetupUtil.hourMinute2text(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE)));
		alerm.setNightTime(GetupUtil.hourMinute2text(future.get(Calendar.HOUR_OF_DAY), future.get(Calendar.MINUTE)));
		// For plan index 2, the morning alarm uses request code 4 and the night alarm uses 5.
		GetupUtil.setAlerm(app, 2, alerm);
		// The morning minute has already passed, so it fires tomorrow at the same minute; the
		// night minute is still ahead, so it stays today.
		past.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Arrays.asList(past.getTimeInMillis(), future.getTimeInMillis()), Arrays.asList(trigger(4), trigger(5)));

		alerm.setMorningState(false);
		alerm.setNightTime("");
		GetupUtil.setAlerm(app, 2, alerm);
		// A switched-off morning and an empty night time both leave no alarm under their code.
		assertEquals(Arrays.asList(null, null), Arrays.asList(trigger(4), trigger(5)));
		alerm.setMorningState(true);
		GetupUtil.setAlerm(app, 2, alerm);
		assertNotNull(trigger(4));
		// A null plan cancels the alarms of that index.
		GetupUtil.setAlerm(app, 2, null);
		assertNull(trigger(4));
	}

	@Test
	public void dayOfWeekCountsFromSundayWhateverTheFirstDay() {
		for (int first : new int[]{Calendar.SUNDAY, Calendar.MONDAY}) {
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(first);
			c.set(2024, Calendar.JUNE, 2);
			// 0 is Sunday, 1 Monday and 6 Saturday, for both Sunday-first and Monday-first
			// calendars.
			assertEquals(0, GetupUtil.getDayOfWeek(c));
			c.set(2024, Calendar.JUNE, 3);
			assertEquals(1, GetupUtil.getDayOfWeek(c));
			c.set(2024, Calendar.JUNE, 8);
			assertEquals(6, GetupUtil.getDayOfWeek(c));
		}
	}

	@Test
	public void degreesOnEitherSideOfTwelveRoundedDown() {
		// Each row is x, y and the expected degrees; (-1,100) lies just left of the zero direction
		// and gives 359, so fractions are dropped rather than rounded up to 360.
		int[][] cases = {{1, 0, 90}, {-1, 0, 270}, {-1, 100, 359}};
		for (int[] c : cases) {
			assertEquals(c[2], MyDegreeAdapter.getDegreeByPos(new Point(c[0], c[1])));
		}
	}
}
