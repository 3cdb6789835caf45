package unnamed;

import android.os.Handler;

class ReceiverOwner {
	Handler listener;
}
