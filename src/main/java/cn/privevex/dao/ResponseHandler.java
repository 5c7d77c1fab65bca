/*
 * Callback base whose success and failure hooks do nothing; onLoginError logs out and returns
 * false on 401, otherwise true.
 */
package cn.privevex.dao;

import android.app.Activity;

import cn.privevex.util.ActivityUtil;

public class ResponseHandler {

    public void onRequestSucceeded(Object data) {}

    public void onRequestFailed(Object data) {}

    public boolean onLoginError(Activity mActivity, Object object) {
        if (((int) object) == 401) {
            ActivityUtil.logout(mActivity);
            return false;
        }
        return true;
    }
}
