/*
 * Runs a listener's operate() in an anonymous MyTask's startTask. In onPostExecute it passes the
 * result to result() when the listener also implements OperateResultListener.
 */
package com.quavanor.util;

public class MyAsyncTask {

	public static <T> void executor(final MyTask.OperateListener<T> listener){
		new MyTask<T>(listener){

			@Override
			public T startTask() {
				T t = null;
				if(listener!=null){
					if(listener instanceof MyTask.OperateListener){
						t = listener.operate();
					}else if(listener instanceof MyTask.OperatePublishListener){
						((MyTask.OperatePublishListener)listener).publish(t);
					}
				}
				return t;
			}

			@Override
			protected void onPostExecute(T t) {
				super.onPostExecute(t);
				// A null result, including the one from a null listener, skips the result
				// callback.
				if(t!=null){
					if(listener!=null){
						if(listener instanceof MyTask.OperateResultListener){
							((MyTask.OperateResultListener<T>)listener).result(t);
						}
					}
				}
			}
			
			
		}.execute();
	}
}
