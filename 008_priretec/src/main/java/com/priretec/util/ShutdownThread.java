package com.priretec.util;

/**
 * Поток, подключаемый как "зацепка" в Runtime.addShutdownHook(Thread)
 * При выходе из системы будет произведена остановка запущенных потоков
 * через вызов ThreadCounter.stopThreads(long).
 */
public class ShutdownThread extends Thread {
	protected ThreadCounter thrCounter;
	protected long timeout;
	
	public ShutdownThread(ThreadCounter tc) {
		// The default timeout is 1000, passed unchanged to stopThreads.
		this(tc, 1000);
	}

	public ShutdownThread(ThreadCounter tc, long timeout) {
		super("Shutdown"); //$NON-NLS-1$
		thrCounter = tc;
		this.timeout = timeout;
	}

	public void run() {
		System.out.println(Messages.getString("ShutdownThread.shutdown")); //$NON-NLS-1$
		try {
			// Interruption ends the hook quietly.
			thrCounter.stopThreads(timeout);
		} catch (InterruptedException e) {
		}
	}
}
