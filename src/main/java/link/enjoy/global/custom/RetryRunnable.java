/*
 * Runs one delayed retry, resending the same purchase and txId with the attempt count raised by
 * one.
 */
package link.enjoy.global.custom;

public class RetryRunnable implements Runnable {
    public final RetryCallBack callBack;

    public RetryRunnable(RetryCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        PayApi.postPayFinishWithRetry(callBack.context, callBack.purchase, callBack.txId, callBack.retryCount + 1);
    }
}
