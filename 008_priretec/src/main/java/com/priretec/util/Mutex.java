package com.priretec.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Multithread mutex, thread-safe and reenterable
 */
public class Mutex {
	/**
	 * Counts nested lock() calls by the owning thread; the mutex is free only at zero.
	 */
	private volatile AtomicInteger lockLevel = new AtomicInteger(0);
	private volatile Thread locker;

	public synchronized void lock() 
		throws InterruptedException {

		// если поток захвативший блокировку, выполнит вложенную блокировку,
		// он не ждет завершения всех блокировок
		if (lockLevel.get() != 0 && Thread.currentThread() != locker) {
			// Recheck after every wake-up, since another waiter may have taken the lock first.
			while (lockLevel.get() != 0) {
				wait();
			}
		}

		lockLevel.incrementAndGet();
		locker = Thread.currentThread();
		System.out.println("lock - "+this);
	}
	
	public synchronized boolean lock(long timeout)
		throws InterruptedException {

		// если поток захвативший блокировку, выполнит вложенную блокировку, он не ждет
		// завершения всех блокировок
		if (lockLevel.get() != 0 && locker != Thread.currentThread()) {
			// Waits at most once; if the mutex is still held afterwards, the call gives up.
			wait(timeout);
		}

		if (lockLevel.get() != 0 && locker != Thread.currentThread()) {
			return false;
		}
		
		lockLevel.incrementAndGet();
		locker = Thread.currentThread();
		return true;
	}
	
	public synchronized void release() {
		if (lockLevel.get() == 0) {
			Msg.message(Msg.ALERT, "Mutex.release() == 0 ");
			Msg.logStackTrace(new Exception("Invoke Mutex.release() without Mutex.lock()"));
		}

		lockLevel.decrementAndGet(); 
		// Only the release that brings the count to zero frees the mutex and wakes one waiter.
		if (lockLevel.get() == 0) {
			System.out.println("release - "+this);
			locker = null;
			notify();
			Thread.yield();
		}
	}

public String toString() { 
return "mutex:"+lockLevel+":"+(locker != null ? locker.getName() : "null"); 
}
}
