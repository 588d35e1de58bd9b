/*
 * Date picker with year, month and day wheels, where wheel index i stands for the value i + 1.
 * Builder collects the start indexes, the maximum date and the listener; create() builds the
 * dialog, which fills the wheels and then calls limitMonths so the start is clamped to the
 * maximum. Moving the year re-limits months and then days; moving the month re-limits days.
 * Confirm sends the three values and dismisses, while the cancel button and other cancels reach
 * the listener's onCancel.
 */
package fule.com.mydatapicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.solveto.pda.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DatePickerDialog extends Dialog {//年、月、日三个滚轮，不能选到最大日期之后

	public interface OnDateSelectedListener {
		// date is {year, month 1-12, day}.
		void onDateSelected(int[] date);

		void onCancel();
	}

	private final Builder builder;
	private final LoopView yearLoopView;
	private final LoopView monthLoopView;
	private final LoopView dayLoopView;

	private DatePickerDialog(Context context, final Builder builder) {
		super(context);
		this.builder = builder;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_picker);
		yearLoopView = findViewById(R.id.loop_year);
		monthLoopView = findViewById(R.id.loop_month);
		dayLoopView = findViewById(R.id.loop_day);
		// Index i of each wheel shows the value i + 1; the year wheel ends at the max year.
		yearLoopView.setItems(numbers(builder.maxYear));
		// setInitPosition clamps an index past the list to its last item, so a start beyond it
		// shows the max year.
		yearLoopView.setInitPosition(builder.selectYear);
		monthLoopView.setItems(numbers(12));
		monthLoopView.setInitPosition(builder.selectMonth);
		dayLoopView.setItems(numbers(31));
		dayLoopView.setInitPosition(builder.selectDay);
		// Needed after seeding: trims the month and day wheels for the start year and month.
		limitMonths();
		yearLoopView.setLoopListener(new LoopListener() {
			@Override
			public void onItemSelect(int item) {
				limitMonths();
			}
		});
		monthLoopView.setLoopListener(new LoopListener() {
			@Override
			public void onItemSelect(int item) {
				limitDays();
			}
		});
		findViewById(R.id.tx_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Indexes turn back into values here, e.g. indexes 2023, 1, 14 give {2024, 2, 15}.
				builder.onDateSelectedListener.onDateSelected(new int[]{LoopView.getSelectItem(yearLoopView) + 1,
						LoopView.getSelectItem(monthLoopView) + 1, LoopView.getSelectItem(dayLoopView) + 1});
				dismiss();
			}
		});
		findViewById(R.id.tx_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// cancel() triggers the OnCancelListener set below, while confirm's dismiss() does
				// not, so onCancel never follows a confirm.
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				builder.onDateSelectedListener.onCancel();
			}
		});
	}

	// In the max year the month wheel ends at the max month.
	private void limitMonths() {
		// With maximum 2024-02-15, year 2024 leaves months 1 to 2 and any other year leaves 12;
		// setItems clamps the kept month index.
		monthLoopView.setItems(numbers(LoopView.getSelectItem(yearLoopView) + 1 == builder.maxYear ? builder.maxMonth : 12));
		limitDays();
	}

	// In the max month of the max year the day wheel ends at the max day, otherwise at the month's last day.
	private void limitDays() {
		int year = LoopView.getSelectItem(yearLoopView) + 1;
		int month = LoopView.getSelectItem(monthLoopView) + 1;
		// With maximum 2024-02-15, February 2024 gives days 1 to 15, February 2023 gives 28 and
		// February 2020 gives 29 from the calendar.
		if (year == builder.maxYear && month == builder.maxMonth)
			dayLoopView.setItems(numbers(builder.maxDay));
		else
			dayLoopView.setItems(numbers(new GregorianCalendar(year, month - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH)));
	}

	// "1" to "count".
	private static List<String> numbers(int count) {
		List<String> list = new ArrayList<>();
		for (int i = 1; i <= count; i++)
			list.add(String.valueOf(i));
		return list;
	}

	public static class Builder {

		private final Context context;
		/**
		 * Must be set before either button is used, as both call it without checking for null.
		 */
		private OnDateSelectedListener onDateSelectedListener;
		// Start selection as wheel indexes (value - 1).
		private int selectYear;
		private int selectMonth;
		private int selectDay;
		/**
		 * Maxima are values, not indexes; maxYear is also the number of entries on the year wheel,
		 * which starts at 1.
		 */
		private int maxYear;
		private int maxMonth;
		private int maxDay;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
			onDateSelectedListener = listener;
			return this;
		}

		public Builder setSelectYear(int year) {
			selectYear = year;
			return this;
		}

		public Builder setSelectMonth(int month) {
			selectMonth = month;
			return this;
		}

		public Builder setSelectDay(int day) {
			selectDay = day;
			return this;
		}

		public Builder setMaxYear(int year) {
			maxYear = year;
			return this;
		}

		public Builder setMaxMonth(int month) {
			maxMonth = month;
			return this;
		}

		public Builder setMaxDay(int day) {
			maxDay = day;
			return this;
		}

		public DatePickerDialog create() {
			return new DatePickerDialog(context, this);
		}
	}
}
