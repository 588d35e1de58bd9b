package fule.com.mydatapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LoopView extends View {//滚轮：以 totalScrollY 偏移，每项高 l * h，居中项即选中项

	final MessageHandler handler = new MessageHandler(this);
	// Scroll offset in pixels from the start item: positive moves to later items.
	volatile int totalScrollY;
	// No wheel here loops: while false, LoopTimerTask holds the scroll within the items.
	boolean isLoop;
	// Index of the item at the centre when totalScrollY is 0.
	int positon;
	final float l = 2.0F;
	final int h;
	ArrayList<String> arrayList = new ArrayList<>();
	private LoopListener loopListener;
	private Timer timer;
	private final GestureDetector gestureDetector;
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16F, context.getResources().getDisplayMetrics());
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(h * 1.2F);
		centerPaint.setColor(0xff313131);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setTextSize(h);
		outerPaint.setColor(0xffafafaf);
		linePaint.setColor(0xffc5c5c5);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				cancelTimer();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				int top = (int) ((float) (-positon) * (l * h));
				int bottom = (int) ((float) (-positon + (-1 + arrayList.size())) * (l * h));
				totalScrollY = Math.max(top, Math.min((int) (totalScrollY + distanceY), bottom));
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				cancelTimer();
				timer = new Timer(true);
				timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0L, 10L);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap above or below the centre scrolls the tapped item there.
				int item = getSelectItem(LoopView.this) + Math.round((e.getY() - getHeight() / 2F) / (l * h));
				smoothScroll(Math.max(0, Math.min(item, arrayList.size() - 1)));
				return true;
			}
		});
	}

	public final void setItems(List<String> items) {
		// The selected index stays, moved to the last item if the new list is shorter.
		int item = arrayList.isEmpty() ? positon : getSelectItem(this);
		arrayList = new ArrayList<>(items);
		setInitPosition(item);
	}

	public final void setInitPosition(int item) {
		positon = Math.min(item, arrayList.size() - 1);
		totalScrollY = 0;
		invalidate();
	}

	public final void setLoopListener(LoopListener listener) {
		loopListener = listener;
	}

	static int getSelectItem(LoopView loopview) {
		return loopview.positon + Math.round((float) loopview.totalScrollY / (loopview.l * loopview.h));
	}

	// Message 2000: the scroll stopped; settle exactly on the nearest item, then report it.
	static void b(LoopView loopview) {
		loopview.totalScrollY = (int) ((float) (getSelectItem(loopview) - loopview.positon) * (loopview.l * loopview.h));
		loopview.invalidate();
		loopview.handler.sendEmptyMessage(3000);
	}

	// Message 3000: report the selected index.
	final void c() {
		if (loopListener != null)
			loopListener.onItemSelect(getSelectItem(this));
	}

	private void smoothScroll(int item) {
		cancelTimer();
		timer = new Timer(true);
		timer.schedule(new MyTimerTask(this, item, timer), 0L, 10L);
	}

	private void cancelTimer() {
		if (timer != null)
			timer.cancel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag that ends without a fling or a tap settles on the nearest item.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
			smoothScroll(getSelectItem(this));
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five items show: the selected one and two on either side.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (5 * l * h), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = l * h;
		float centerY = getHeight() / 2F;
		canvas.drawLine(0F, centerY - itemHeight / 2F, getWidth(), centerY - itemHeight / 2F, linePaint);
		canvas.drawLine(0F, centerY + itemHeight / 2F, getWidth(), centerY + itemHeight / 2F, linePaint);
		int selected = getSelectItem(this);
		int count = (int) (centerY / itemHeight) + 1;
		for (int i = Math.max(0, selected - count); i <= selected + count && i < arrayList.size(); i++) {
			Paint paint = i == selected ? centerPaint : outerPaint;
			float y = centerY + (i - positon) * itemHeight - totalScrollY;
			canvas.drawText(arrayList.get(i), getWidth() / 2F, y - (paint.ascent() + paint.descent()) / 2F, paint);
		}
	}
}
