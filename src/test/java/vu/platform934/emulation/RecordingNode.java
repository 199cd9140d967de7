package vu.platform934.emulation;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * A node for tests of ports: it records what it sends and takes or refuses it as told, outside
 * any running experiment, drops pings and counts requests for the end.
 */
public class RecordingNode extends Node {
	private static final long serialVersionUID = 1L;

	public LinkedList<Message> sent = new LinkedList<Message>();
	public boolean accept = true;
	public int endRequests = 0;

	public RecordingNode(int nodeID) {
		super(nodeID);
		setHome(new Mother() {
			void schedulePing(Port p, String note, long delay, TimeUnit unit) {
			}

			void requestEnd(int n) {
				endRequests++;
			}
		});
	}

	public boolean sendMessage(Message m) {
		sent.add(m);
		return accept;
	}
}
