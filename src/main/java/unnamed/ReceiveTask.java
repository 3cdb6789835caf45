/*
 * When run, calls received() on forwarder.owner, handing the event back to that owner.
 */
package unnamed;

final class ReceiveTask implements Runnable {
	final BroadcastForwarder forwarder;

	ReceiveTask(BroadcastForwarder forwarder) {
		this.forwarder = forwarder;
	}

	@Override
	public void run() {
		forwarder.owner.received();
	}
}
