/*
 * Shows a static report-parameter screen: it only inflates its layout through the base class's
 * createContentView and adds no behavior of its own.
 */
package com.zennetix.ui.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetix.R;
import com.zennetix.ui.BaseFragment;

public class ReportParameterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_report_parameter);
		return view;
	}
	
}
