/*
 * Stand-in for the publisher SDK's AuthUserCallBack.
 */
package com.fineboost.auth.l;

import com.fineboost.auth.m.YFAutoUser;

public interface AuthUserCallBack {
    void onSuccess(YFAutoUser user);

    void onFailed(int code, String message);
}
