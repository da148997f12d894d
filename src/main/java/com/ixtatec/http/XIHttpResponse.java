/*
 * Implements every xUtils CommonCallback method as a no-op, so a subclass can override only the
 * events it needs.
 */
package com.ixtatec.http;

import org.xutils.common.Callback;

public class XIHttpResponse<ResultType> implements Callback.CommonCallback<ResultType>{
    @Override
    public void onSuccess(ResultType result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
