/*
 * Response listener that starts the intent held by its step's RegisterActivityClosure12 from that
 * closure's activity, on failure as on success.
 */
package com.zendabex.student.login;

import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;

class RegisterActivityClosure12x1x1 implements OnRequestListener{
    /**
     * The enclosing step, reached only for its closure field.
     */
    final RegisterActivityClosure12x1 step;

    RegisterActivityClosure12x1x1(RegisterActivityClosure12x1 step) {
        this.step = step;
    }

    @Override
    public void onFail(ErrorResult errorResult) {
        RegisterActivityClosure12 closure = step.closure;
        closure.activity.startActivity(closure.intent);
    }

    @Override
    public void onSuccess(Object o) {
        RegisterActivityClosure12 closure = step.closure;
        closure.activity.startActivity(closure.intent);
    }
}
