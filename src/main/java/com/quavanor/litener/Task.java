package com.quavanor.litener;

/**
 * 耗时任务Runnable
 * 
 * @param <T>
 */
public interface Task<T> {
	/**
	 * Called with a single value; implementations receive whatever the caller passes, including
	 * null.
	 */
	public void run(T t);
}
