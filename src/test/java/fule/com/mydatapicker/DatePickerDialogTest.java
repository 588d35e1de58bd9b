package fule.com.mydatapicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solveto.pda.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

	private int[] picked;

	// Built as the fragments do: start selection value - 1 per wheel, then the caps.
	private DatePickerDialog show(int year, int month, int day, int maxYear, int maxMonth, int maxDay) {
		DatePickerDialog.Builder builder = new DatePickerDialog.Builder(Robolectric.buildActivity(Activity.class).setup().get());
		builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
			@Override
			public void onDateSelected(int[] date) {
				picked = date;
			}

			@Override
			public void onCancel() {
			}
		}).setSelectYear(year - 1).setSelectMonth(month - 1).setSelectDay(day - 1);
		builder.setMaxYear(maxYear);
		builder.setMaxMonth(maxMonth);
		builder.setMaxDay(maxDay);
		DatePickerDialog dialog = builder.create();
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	// Scrolls a wheel by about the given number of items (not exactly on one), then lets it settle (2000).
	private static void scroll(LoopView wheel, int items) {
		wheel.totalScrollY += (int) ((items - Math.signum(items) * 0.3F) * wheel.lineSpacingMultiplier * wheel.textSize);
		wheel.handler.sendEmptyMessage(2000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragTheDayWheelBackAndConfirm() throws InterruptedException {
		List<Integer> today = DateUtil.getDateForString(DateUtil.getToday());
		DatePickerDialog dialog = show(today.get(0), today.get(1), today.get(2), DateUtil.getYear(), today.get(1), today.get(2));
		LoopView day = (LoopView) dialog.findViewById(R.id.loop_day);
		// A finger moved down by 0.8 item, slowly (no fling); on the 1st of the month the wheel has one item only.
		long t = SystemClock.uptimeMillis();
		float y = 100F, step = 0.4F * day.lineSpacingMultiplier * day.textSize;
		day.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50F, y, 0));
		day.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50F, y + step, 0));
		day.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50F, y + 2 * step, 0));
		day.onTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50F, y + 2 * step, 0));
		int expected = Math.max(1, today.get(2) - 1);
		int settled = (int) ((expected - today.get(2)) * day.lineSpacingMultiplier * day.textSize);
		// MyTimerTask runs on its Timer's thread and posts 2000 to the main looper.
		for (int i = 0; i < 500 && day.totalScrollY != settled; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(settled, day.totalScrollY);
		dialog.findViewById(R.id.tx_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[]{today.get(0), today.get(1), expected}, picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void wheelsEndAtTheMaxDateAndTheMonthsLastDay() {
		DatePickerDialog dialog = show(2024, 2, 31, 2024, 5, 10);
		LoopView year = (LoopView) dialog.findViewById(R.id.loop_year);
		LoopView month = (LoopView) dialog.findViewById(R.id.loop_month);
		LoopView day = (LoopView) dialog.findViewById(R.id.loop_day);
		assertEquals(2024, year.items.size());
		// Feb 2024 has 29 days: the day 31 asked for moves to the 29th.
		assertEquals(5, month.items.size());
		assertEquals(29, day.items.size());
		assertEquals(28, LoopView.getSelectItem(day));
		// Feb 2023: 12 months, 28 days, the day moves to the 28th.
		scroll(year, -1);
		assertEquals(2022, LoopView.getSelectItem(year));
		assertEquals(12, month.items.size());
		assertEquals(28, day.items.size());
		assertEquals(27, LoopView.getSelectItem(day));
		// Back to 2024, then May 2024 (the max month): the day wheel ends at the 10th.
		scroll(year, 1);
		scroll(month, 3);
		assertEquals(4, LoopView.getSelectItem(month));
		assertEquals(10, day.items.size());
		assertEquals(9, LoopView.getSelectItem(day));
		dialog.findViewById(R.id.tx_confirm).performClick();
		assertArrayEquals(new int[]{2024, 5, 10}, picked);
	}
}
