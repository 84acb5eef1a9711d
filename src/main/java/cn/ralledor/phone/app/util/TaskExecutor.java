/*
 * One process-wide cached thread pool behind an eagerly created singleton. Each task runs on an
 * idle thread or a new one, and threads left idle for a minute are reclaimed.
 */
package cn.ralledor.phone.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台任务执行器，整个进程共用一个线程池
 */
public class TaskExecutor {
	private static final TaskExecutor instance = new TaskExecutor();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private TaskExecutor() {
	}

	public static TaskExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
