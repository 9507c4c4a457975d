/*
 * Base xUtils request callback that can show a progress dialog while an HTTP request runs and
 * closes it when the request succeeds, fails or is cancelled. When `show` is true, the dialog is
 * shown at construction and given a `Task` that, run with a message, toasts it and cancels the
 * request. Subclasses that override a callback must call `super` so the dialog still closes.
 */
package com.quavanor.litener;

import android.content.Context;

import com.quavanor.util.ToolUtils;
import com.quavanor.view.RequestCallbackDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * HttpRequest 回调默认实现
 * 
 * @param <T>
 */
public class SimpleRequestCallback<T> extends RequestCallBack<T> {
    private RequestCallbackDialog requestDialog;
    private Context context;

    public SimpleRequestCallback() {
        // Uses no dialog and no context, so `requestDialog` stays null.
        this(false, null);
    }

    public SimpleRequestCallback(boolean show, Context context) {
        this.context = context;
        if (show) {
            this.requestDialog = new RequestCallbackDialog(this.context, task());
            this.requestDialog.setCanceledOnTouchOutside(false);
            this.requestDialog.show();
        }
    }

    private Task<String> task() {

        return new Task<String>() {

            @Override
            public void run(String t) {
                ToolUtils.getSingleton();
                ToolUtils.showToast(context, t);
                // Cancelling here also runs `colseRequestDialog` through the override below.
                onCancelled();

            }
        };
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        colseRequestDialog();
    }

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        colseRequestDialog();
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        colseRequestDialog();
    }

    public void colseRequestDialog() {
        // `requestDialog` is null when built without a dialog. The `isShow` check means `dismiss`
        // runs only on a dialog that is still showing.
        if (requestDialog != null && requestDialog.isShow()) {
            requestDialog.dismiss();
        }
    }
}
