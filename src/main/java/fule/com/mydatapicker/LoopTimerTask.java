/*
 * Runs a fling on a Timer. Each tick moves loopView.totalScrollY by velocity*10/1000 pixels, slows
 * the speed by 20 toward zero, and posts 1000 to redraw. At speeds of 20 or less it cancels the
 * timer and posts 2000.
 */
package fule.com.mydatapicker;

import java.util.Timer;
import java.util.TimerTask;

final class  LoopTimerTask extends TimerTask {//惯性滚动：以手指离开屏幕时的速度继续滚动，并逐步减速

	float  velocity;
	final float initialVelocity;
	final Timer timer;
	final LoopView loopView;

	LoopTimerTask(LoopView loopView, float initialVelocity, Timer timer) {
		this.loopView = loopView;
		this.initialVelocity = initialVelocity;
		this.timer = timer;
		velocity = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		// MAX_VALUE marks the first run, and the start speed is capped at ±2000. So 5000 becomes
		// 2000 and stops after 99 ticks.
		if (velocity == Integer.MAX_VALUE)
			if (Math.abs(initialVelocity) > 2000F)
			{
				if (initialVelocity > 0.0F)
					velocity = 2000F;
				else
					velocity = -2000F;
			} else
			{
				velocity = initialVelocity;
			}
		if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F)
		{
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
			return;
		}
		int step = (int)((velocity * 10F) / 1000F);
		loopView.totalScrollY = loopView.totalScrollY - step;
		if (!loopView.isLoop)
		{
			// Without looping, the scroll is pinned to the first or last item. A speed of ±40
			// truncates the step to 0, so the view holds still and the next run ends the fling.
			if (loopView.totalScrollY <= (int)(-loopView.initPosition * (loopView.lineSpacingMultiplier * loopView.textSize)))
			{
				velocity = 40F;
				loopView.totalScrollY = (int)(-loopView.initPosition * (loopView.lineSpacingMultiplier * loopView.textSize));
			} else
			{
				if (loopView.totalScrollY >= (int)((-loopView.initPosition + (-1 + loopView.items.size())) * (loopView.lineSpacingMultiplier * loopView.textSize)))
				{
					loopView.totalScrollY = (int)((-loopView.initPosition + (-1 + loopView.items.size())) * (loopView.lineSpacingMultiplier * loopView.textSize));
					velocity = -40F;
				}
			}
		}
		if (velocity < 0.0F)
			velocity = velocity + 20F;
		else
			velocity = velocity - 20F;
		loopView.handler.sendEmptyMessage(1000);
	}
}
