/*
 * A LinkedBlockingQueue of Runnable tasks whose reported capacity is a separate value that can be
 * changed; the queue itself is created unbounded, so offer never uses this limit.
 */
package com.hp.ocs.diameter.node;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue extends LinkedBlockingQueue<Runnable> {

	private int _capacity;
	public TaskQueue(int capacity){
		super();
		_capacity = capacity;
	}

	@Override
	public int remainingCapacity() {
		// Can be negative when the queue holds more tasks than _capacity; for example, a capacity
		// of 10 with 12 tasks queued gives -2.
		return _capacity-size();
	}
	
	public int getCapacity() {
		return _capacity;
	}
	
	public void setCapacity(int capacity) {
		_capacity = capacity;
	}
}
