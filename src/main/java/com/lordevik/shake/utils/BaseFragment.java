package com.lordevik.shake.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordevik.shake.karshake.main.MainActivity;

/**
 * A screen shown in MainActivity. Subclasses call super.onCreateView first, so Super is set
 * before they build their view.
 */
public class BaseFragment extends Fragment {

	protected View view;
	public MainActivity Super;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Super = (MainActivity) getActivity();
		return view;
	}
}
