package fule.com.mydatapicker;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask
{

	final LoopView loopView;
	float  distance;
	final Timer timer;
	float  velocity;
	final int targetIndex;//给定的索引值

	MyTimerTask(LoopView loopView, int targetIndex, Timer timer)
	{
		this.loopView = loopView;
		this.targetIndex = targetIndex;
		this.timer = timer;
		// Sentinel value: the distance to the target is measured on the first run().
		distance = Integer.MAX_VALUE;
		velocity = 0.0F;
	}

	@Override
	public final void run()
	{
		if(distance == Integer.MAX_VALUE)
		{
			// Velocity takes the opposite sign to distance, so adding each step shrinks distance
			// toward zero.
			distance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.lineSpacingMultiplier * loopView.textSize;
			if(targetIndex > LoopView.getSelectItem(loopView))
				velocity = -1000F;
			else
				velocity = 1000F;
		}
		if(Math.abs(distance) < 1.0F)
		{
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
			return;
		}
		// The step is 10 per tick. The last step is cut to the remaining distance so it never
		// overshoots: with distance 4, step becomes -4.
		int step = (int)((10F * velocity) / 1000F);
		if(Math.abs(distance) < Math.abs(step))
			step = (int)(-distance);
		loopView.totalScrollY = loopView.totalScrollY - step;
		distance = distance + step;
		loopView.handler.sendEmptyMessage(1000);
	}
}
