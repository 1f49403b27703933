package com.seltaro.yundongker.activities.base;

/**
 * 普通界面的基类：与BaseFragmentActivity相同的生命周期钩子（getActivityLayout、onInitView、
 * onInitData、onAdapterLayout、onSetLinstener、onRegistReceiver/onUnRegistReceiver）、TAG、
 * mContext、getAsyncRequest和返回键的judgeFinish。
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}
