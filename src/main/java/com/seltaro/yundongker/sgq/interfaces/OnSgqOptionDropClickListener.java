/*
 * Callback for a drop-down's info-modify action and item clicks by position.
 */
package com.seltaro.yundongker.sgq.interfaces;

public interface OnSgqOptionDropClickListener {
    void clickSgqInfoModify();

    void clickItem(int listPosition, int publishId);
}
