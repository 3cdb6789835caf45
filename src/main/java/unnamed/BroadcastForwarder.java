package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BroadcastForwarder extends BroadcastReceiver
{
	final ReceiverOwner owner;

	BroadcastForwarder(ReceiverOwner _owner)
	{
		super();
		owner = _owner;
	}

	@Override
	public final void onReceive(Context c, Intent i)
	{
		// Broadcasts received while the owner has no handler are dropped, not queued.
		if (owner.handler != null)
		{
			owner.handler.post(new ReceiveTask(this));
		}
	}
}
