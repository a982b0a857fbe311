/*
 * Calls lazyLoad once both the activity is created and the fragment is the visible page, whichever
 * happens second. It runs again each time visibility turns true, so lazyLoad must tolerate repeat
 * calls.
 */
package com.peldevel.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 主界面各页的父类：页面的视图已建好并且页面正在显示时调用 lazyLoad() 加载数据。
 */
public abstract class BaseFragment extends Fragment {
	private boolean bViewCreated = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bViewCreated = true;
		loadIfShown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		loadIfShown();
	}

	private void loadIfShown() {
		if (bViewCreated && getUserVisibleHint()) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
