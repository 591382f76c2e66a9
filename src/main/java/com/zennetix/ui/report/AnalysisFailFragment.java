/*
 * Shown when a photo analysis fails; its single button starts TakePhotoHandleActivity so the user
 * can take the photo again.
 */
package com.zennetix.ui.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetix.R;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.takephoto.TakePhotoHandleActivity;

public class AnalysisFailFragment extends BaseFragment implements View.OnClickListener{
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.frgment_analysis_fail);
		contentView.findViewById(R.id.btn_reTakePhoto).setOnClickListener(this);
		return contentView;
	}
	@Override
	public void onClick(View v) {
		// Only the retake button is registered with this listener, so any other id falls through
		// and does nothing.
		switch(v.getId()){
		case R.id.btn_reTakePhoto:
			startActivity(new Intent(getActivity(),TakePhotoHandleActivity.class));
			break;
		}
	}

}
