package com.gv.djc.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务配置：the executor the tasks built with it run on.
 */
public class TaskConfig {

	private static ExecutorService sharedExecutor;

	private final Executor executor;

	public TaskConfig() {
		this.executor = getSharedExecutor();
	}

	private static synchronized ExecutorService getSharedExecutor() {
		if (sharedExecutor == null) {
			sharedExecutor = Executors.newFixedThreadPool(2);
		}
		return sharedExecutor;
	}

	public Executor getExecutor() {
		return executor;
	}
}
