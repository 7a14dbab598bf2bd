package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uuzuche.lib_zxing.camera.CameraManager;

import cn.oblavan.manager.R;

/**
 * Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, not served by any registry):
 * shows the layout given by CodeUtils.setFragmentArgs (default fragment_capture). The camera is a
 * device: no camera is opened and nothing is decoded here; a decode result is delivered through
 * the AnalyzeCallback (getAnalyzeCallback().onAnalyzeSuccess(bitmap, text)).
 */
public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraManager.init(getActivity().getApplication());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int layoutId = bundle != null ? bundle.getInt(CodeUtils.LAYOUT_ID, -1) : -1;
        return inflater.inflate(layoutId != -1 ? layoutId : R.layout.fragment_capture, null);
    }

    public CodeUtils.AnalyzeCallback getAnalyzeCallback() {
        return analyzeCallback;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }
}
