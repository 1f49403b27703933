/*
 * Builds a hidden TextView showing a string resource, adds it beside the ListView in the list's
 * parent, and registers it as the list's empty view. ListView then shows it whenever the adapter
 * is empty.
 */
package com.seltaro.yundongker.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaro.yundongker.R;

public class ListViewEmptyUtil {
    public static TextView setListEmptyView(Context mActivity, ListView lv, int msgId, boolean isCenter) {
        TextView empty = new TextView(mActivity);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        empty.setText(msgId);
        empty.setTextColor(mActivity.getResources().getColor(R.color.text_color));
        empty.setTextSize(16f);
        if (isCenter) {
            empty.setGravity(Gravity.CENTER);
        } else {
            empty.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        empty.setVisibility(View.GONE);
        ((ViewGroup)lv.getParent()).addView(empty);
        // The list must already sit inside a ViewGroup parent, or the cast above fails.
        lv.setEmptyView(empty);
        return empty;
    }


}
