package com.priretec.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Менеджер выполнения SwingWorker потоков.
 */
public final class SwingWorkerExecutor {
	/** Внутренное значение для количества потоков в пуле. */
	private static final int POOL_SIZE = 3;
	
	/** Пул исполнителей. */
	private static ExecutorService threadPool;

	static {
		// At most three workers run at once, and further ones wait in the pool's queue.
		threadPool = Executors.newFixedThreadPool(POOL_SIZE);
		// Lets the pool stop accepting work at JVM exit. shutdown does not interrupt running
		// workers.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutdown();
			}
		});
	}

	/**
	 * Запускает выполнение SwingWorker потока
	 * 
	 * @param aWorker SwingWorker поток
	 * @param <T> тип результата возвращаемый методом doInBackground
	 * @param <V> тип значений возвращаемых методами process и publish
	 * @return Future, связанный с потоком
	 */
	public static <T, V> Future<?> execute(SwingWorker<T, V> aWorker) {
		// SwingWorker is a Runnable, so the pool runs it directly. The returned Future belongs to
		// the pool, not to the worker. After shutdown, submit throws RejectedExecutionException.
		return threadPool.submit(aWorker);
	}
	
	/**
	 * Закрыть все потоки после выполнения.
	 */
	public static void shutdown() {
		// Workers already submitted still finish, and new submissions are rejected.
		threadPool.shutdown();
	}
	
	/**
	 * Добавить задачу в очередь событий, для дальнейшего выполнения.
	 * 
	 * @param runnable задача.
	 */
	public static void invokeLater(final Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}
	
	/**
	 * Выполняется ли текущий код в потоке обработки событий.
	 * 
	 * @return true если поток принадлежит очереди событий, false в противном случае
	 */
	public static boolean isEventDispatchThread() {
		return SwingUtilities.isEventDispatchThread();
	}
}
