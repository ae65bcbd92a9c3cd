/*
 * Stand-in for the publisher SDK's LoginCallBack.
 */
package com.fineboost.auth.l;

public interface LoginCallBack {
    void onSuccess();

    void onFailed(int code, String message);
}
