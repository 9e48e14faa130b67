/*
 * Wraps an unbounded cached thread pool; execute submits the task, so any exception the task
 * throws is held in the discarded Future instead of being raised.
 */
package com.garririx.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XqwThreadPool
{
	public ExecutorService threadPool = Executors.newCachedThreadPool();

	public XqwThreadPool(final int corePoolSize, final long keepAliveTime)
	{
	}

	public XqwThreadPool()
	{
		this(0, 10L);
	}

	public void execute(final Runnable run)
	{
		threadPool.submit(run);
	}
}
