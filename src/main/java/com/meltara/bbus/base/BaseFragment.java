/*
 * Base fragment whose view is built by AnnotationFactory. Subclasses override the one-argument
 * onCreateView to set up that view once it exists. Starting an activity records the host activity
 * in BaseApp and applies the forward transition to it.
 */
package com.meltara.bbus.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltara.bbus.R;
import com.meltara.bbus.core.annotation.AnnotationFactory;

public abstract class BaseFragment extends Fragment{

	public String TAG = getClass().getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = AnnotationFactory.initFragment(this, inflater);
		onCreateView(mView);
		return mView;
	}

	/**
	 * Empty hook, called with the inflated view before it is returned.
	 */
	public void onCreateView(View v) {
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		((BaseApp) getActivity().getApplication()).put(getActivity());
		getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
}
