package com.quavanor.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs startTask() in the background and hands its result to onPostExecute on
 * the UI thread. Subclasses decide how the listener given at construction is used.
 */
public abstract class MyTask<T> extends AsyncTask<Void, Void, T> {
	/** The listener this task was built for. */
	private final OperateListener<T> operateListener;

	/**
	 * Nothing in this class calls the listener; a subclass must.
	 */
	public MyTask(OperateListener<T> listener) {
		this.operateListener = listener;
	}

	/**
	 * The work done off the UI thread; its return value reaches onPostExecute.
	 */
	public abstract T startTask();

	@Override
	protected T doInBackground(Void... params) {
		// Runs on the background thread, so startTask() must not touch views.
		return startTask();
	}

	/** Produces the result in the background. */
	public interface OperateListener<T> {
		T operate();
	}

	/** Also receives the result on the UI thread. */
	public interface OperateResultListener<T> extends OperateListener<T> {
		void result(T t);
	}

	/** Receives intermediate values. */
	public interface OperatePublishListener<T> {
		void publish(T t);
	}
}
