/*
 * Shows the auth code, term id, server address, warning-device value and the progress and heart
 * flags as white text on a mostly opaque black view. The values are read once, when the view is
 * created.
 */
package com.solrodex.sgp.f;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.activity.SgpBaseActivity;
import com.solrodex.sgp.common.SgpResource;

/**
 * デバッグ情報 (メニュー Analyze).
 */
public class DebugFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The casts require the host to be an SgpBaseActivity whose application is an
		// SgpApplication; any other host throws ClassCastException.
		SgpBaseActivity activity = (SgpBaseActivity) getActivity();
		SgpApplication app = (SgpApplication) activity.getApplication();
		TextView view = new TextView(activity);
		view.setBackgroundColor(0xCC000000);
		view.setTextColor(Color.WHITE);
		view.setText("auth: " + app.getAuthCode() + "\nterm: " + app.getTermId() + "\nserver: " + activity.getGsUrl()
				+ "\nwarning device: " + activity.getWarningDevice() + "\nprogress: " + SgpResource.isProgressShow
				+ "\nheart: " + SgpBaseActivity.isMenuShowheartCounter);
		return view;
	}
}
