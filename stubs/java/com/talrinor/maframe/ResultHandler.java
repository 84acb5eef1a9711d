// Stand-in for the talrinor "maframe" library's template callback (com.talrinor.maframe.ResultHandler).
// onStart runs first and may cancel the request; the result then goes to onSuccess (code 0) or
// onFailure, and onFinish always runs last.
package com.talrinor.maframe;

import com.talrinor.maframe.concurrent.Callbackable;

public class ResultHandler<T> implements Callbackable<Result<T>> {

    /** Runs onStart; false means the request must not be sent. */
    public final boolean notifyStart() {
        return onStart();
    }

    @Override
    public final void callback(Result<T> result) {
        if (result == null)
            onFailure(-1, null);
        else if (result.code == 0)
            onSuccess(result.obj, result.message);
        else
            onFailure(result.code, result.message);
        onFinish();
    }

    protected boolean onStart() {
        return true;
    }

    protected void onFinish() {
    }

    protected void onSuccess(Object data, String message) {
    }

    protected void onFailure(int code, String message) {
    }
}
