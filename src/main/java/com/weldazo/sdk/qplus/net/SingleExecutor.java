/*
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread named
 * qplus-single, so the thread does not keep the process alive. dispose stops new submissions, and
 * tasks already queued still finish.
 */
package com.weldazo.sdk.qplus.net;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread that runs its tasks in order.
 */
public class SingleExecutor {
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "qplus-single");
		t.setDaemon(true);
		return t;
	});

	public Future<?> submit(Callable<?> task) {
		return executor.submit(task);
	}

	public void dispose() {
		executor.shutdown();
	}
}
