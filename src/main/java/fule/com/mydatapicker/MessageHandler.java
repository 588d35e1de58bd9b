/*
 * Turns timer messages into view work on the handler's thread: 1000 redraws, 2000 settles, and
 * 3000 reports the selection.
 */
package fule.com.mydatapicker;

import android.os.Handler;
import android.os.Message;

final class MessageHandler
	extends Handler
{

	final LoopView loopView;

	MessageHandler(LoopView loopview)
	{
		loopView = loopview;
	}

	@Override
	public final void handleMessage(Message message)
	{
		if(message.what == 1000)
			loopView.invalidate();
		if(message.what == 2000)
			LoopView.settle(loopView);
		else
		if(message.what == 3000)
			loopView.reportSelection();
		super.handleMessage(message);
	}
}
