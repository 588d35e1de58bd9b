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

	MyTimerTask(LoopView loopview, int i, Timer timer1)
	{
		loopView = loopview;
		targetIndex = i;
		timer = timer1;
		// Sentinel value: the distance to the target is measured on the first run().
		distance = 2.147484E09F;
		velocity = 0.0F;
	}

	@Override
	public final void run()
	{
		if(distance == 2.147484E09F)
		{
			// Velocity takes the opposite sign to distance, so adding each step shrinks distance
			// toward zero.
			distance = (float)(targetIndex - LoopView.getSelectItem(loopView)) * loopView.l * loopView.h;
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
		// overshoots: with distance 4, i becomes -4.
		int i = (int)((10F * velocity) / 1000F);
		if(Math.abs(distance) < (float)Math.abs(i))
			i = (int)(-distance);
		loopView.totalScrollY = loopView.totalScrollY - i;
		distance = distance + (float)i;
		loopView.handler.sendEmptyMessage(1000);
	}
}
