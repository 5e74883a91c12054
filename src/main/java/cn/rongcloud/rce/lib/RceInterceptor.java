/*
 * Turns two server error codes into dispatcher actions; every other code is ignored.
 */
package cn.rongcloud.rce.lib;

/**
 * Sees the code of every app-server response: a lost session sends the dispatcher to re-login,
 * a disabled account to the inactive state.
 */
public class RceInterceptor {

    private TaskDispatcher dispatcher;

    public void setDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void intercept(RceErrorCode errorCode) {
        // Every code is ignored until setDispatcher has been called.
        if (dispatcher == null) {
            return;
        }
        if (errorCode == RceErrorCode.USER_NO_LOGIN) {
            dispatcher.reLogin(ITask.ReLoginType.TYPE_NOT_LOGIN);
        } else if (errorCode == RceErrorCode.USER_DISABLED) {
            // A disabled account makes the dispatcher go inactive instead of logging in again.
            dispatcher.inactive();
        }
    }
}
