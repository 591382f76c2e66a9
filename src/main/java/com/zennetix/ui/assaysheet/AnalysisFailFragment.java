/*
 * Shows an analysis-failure screen whose single button opens CameraActivity so the user can take
 * the photo again.
 */
package com.zennetix.ui.assaysheet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetix.R;
import com.zennetix.camera.CameraActivity;
import com.zennetix.ui.BaseFragment;

/**
 * 分析失败
 * @ClassName: AnalysisFailFragment
 */
public class AnalysisFailFragment extends BaseFragment implements View.OnClickListener{

    public AnalysisFailFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = createContentView(R.layout.frgment_analysis_fail);
        
        View btn_reTakePhoto = view.findViewById(R.id.btn_reTakePhoto);
        btn_reTakePhoto.setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
        case R.id.btn_reTakePhoto:
            // Starts the camera screen on top of this fragment without closing it.
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            startActivity(intent);
             break;

        default:
            break;
        }
    }
}
