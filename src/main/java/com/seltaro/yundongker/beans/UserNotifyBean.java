/*
 * Wraps a single UserNotifyData as data, null until setData is called.
 */
package com.seltaro.yundongker.beans;

public class UserNotifyBean extends BaseJsonBean {
    private UserNotifyData data;

    public UserNotifyData getData() {
        return data;
    }

    public void setData(UserNotifyData data) {
        this.data = data;
    }
}
