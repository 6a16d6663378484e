/*
 * Base of fragments whose view is built by initViews. mActivity is captured in onCreate,
 * onCreateView returns whatever initViews builds, and initDatas, which does nothing unless
 * overridden, runs after the host activity has been created. Subclasses can therefore use
 * mActivity in both hooks.
 */
package com.galvovex.fbncoursierapp.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: initViews builds the view, initDatas runs once the activity exists.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDatas();
	}

	public abstract View initViews();

	public void initDatas() {
	}
}
