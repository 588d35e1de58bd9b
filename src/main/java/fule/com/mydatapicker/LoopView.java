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

public class LoopView extends View {//滚轮：以 totalScrollY 偏移，每项高 lineSpacingMultiplier * textSize，居中项即选中项

	final MessageHandler handler = new MessageHandler(this);
	// Scroll offset in pixels from the start item: positive moves to later items.
	volatile int totalScrollY;
	// No wheel here loops: while false, LoopTimerTask holds the scroll within the items.
	boolean isLoop;
	// Index of the item at the centre when totalScrollY is 0.
	int initPosition;
	final float lineSpacingMultiplier = 2.0F;
	final int textSize;
	ArrayList<String> items = new ArrayList<>();
	private LoopListener loopListener;
	private Timer timer;
	private final GestureDetector gestureDetector;
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16F, context.getResources().getDisplayMetrics());
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setTextSize(textSize * 1.2F);
		centerPaint.setColor(0xff313131);
		outerPaint.setTextAlign(Paint.Align.CENTER);
		outerPaint.setTextSize(textSize);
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
				int top = (int) (-initPosition * (lineSpacingMultiplier * textSize));
				int bottom = (int) ((-initPosition + (-1 + items.size())) * (lineSpacingMultiplier * textSize));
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
				int item = getSelectItem(LoopView.this) + Math.round((e.getY() - getHeight() / 2F) / (lineSpacingMultiplier * textSize));
				smoothScroll(Math.max(0, Math.min(item, items.size() - 1)));
				return true;
			}
		});
	}

	public final void setItems(List<String> items) {
		// The selected index stays, moved to the last item if the new list is shorter.
		int item = this.items.isEmpty() ? initPosition : getSelectItem(this);
		this.items = new ArrayList<>(items);
		setInitPosition(item);
	}

	public final void setInitPosition(int item) {
		initPosition = Math.min(item, items.size() - 1);
		totalScrollY = 0;
		invalidate();
	}

	public final void setLoopListener(LoopListener listener) {
		loopListener = listener;
	}

	static int getSelectItem(LoopView loopview) {
		return loopview.initPosition + Math.round(loopview.totalScrollY / (loopview.lineSpacingMultiplier * loopview.textSize));
	}

	// Message 2000: the scroll stopped; settle exactly on the nearest item, then report it.
	static void settle(LoopView loopview) {
		loopview.totalScrollY = (int) ((getSelectItem(loopview) - loopview.initPosition) * (loopview.lineSpacingMultiplier * loopview.textSize));
		loopview.invalidate();
		loopview.handler.sendEmptyMessage(3000);
	}

	// Message 3000: report the selected index.
	final void reportSelection() {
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
				resolveSize((int) (5 * lineSpacingMultiplier * textSize), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = lineSpacingMultiplier * textSize;
		float centerY = getHeight() / 2F;
		canvas.drawLine(0F, centerY - itemHeight / 2F, getWidth(), centerY - itemHeight / 2F, linePaint);
		canvas.drawLine(0F, centerY + itemHeight / 2F, getWidth(), centerY + itemHeight / 2F, linePaint);
		int selected = getSelectItem(this);
		int count = (int) (centerY / itemHeight) + 1;
		for (int i = Math.max(0, selected - count); i <= selected + count && i < items.size(); i++) {
			Paint paint = i == selected ? centerPaint : outerPaint;
			float y = centerY + (i - initPosition) * itemHeight - totalScrollY;
			canvas.drawText(items.get(i), getWidth() / 2F, y - (paint.ascent() + paint.descent()) / 2F, paint);
		}
	}
}
