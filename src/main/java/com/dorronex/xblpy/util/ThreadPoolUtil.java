/*
 * Runs tasks on new threads, either at once or after a delay; null tasks are ignored.
 */
package com.dorronex.xblpy.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class ThreadPoolUtil {

	private static BlockingQueue<Runnable> workQueue;

	// 最大数量
	private static int MAX_POOL_SIZE = 64;

	private static int CORE_POOL_SIZE = 8;

	private static int KEEP_ALIVE_TIME = 10;

	static {
		workQueue = new LinkedBlockingDeque<Runnable>(MAX_POOL_SIZE);
	}
	private ThreadPoolUtil() {
	}

	/* 执行接口 */
	public static void execute(final Runnable runnable) {
		if(null != runnable) {

			// Each call starts a separate new thread.
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	public static void executeDelay(final Runnable runnable, final long delayInMs) {
		if(null != runnable) {
			new Thread() {
				@Override
				public void run() {

					// The sleep happens on the new thread, so the caller is not blocked; an
					// interrupt during the sleep skips the task.
					try {
						Thread.sleep(delayInMs);
						runnable.run();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

	}

}
