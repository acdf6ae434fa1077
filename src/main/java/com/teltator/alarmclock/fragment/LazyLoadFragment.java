/*
 * Base for fragments that load data when they become visible: each visibility-hint change stores
 * it in visible and calls onVisible, which runs loadData, or onInvisible, which does nothing by
 * default.
 */
package com.teltator.alarmclock.fragment;

/**
 * 页面对用户可见时才加载数据
 */

public abstract class LazyLoadFragment extends BaseFragment {
    protected boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        loadData();
    }

    protected abstract void loadData();

    protected void onInvisible() {
    }
}
