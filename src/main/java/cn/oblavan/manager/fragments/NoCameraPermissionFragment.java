/*
 * Builds the zxing capture view. When the fragment is created it sets up the library's
 * CameraManager with the application context and creates an inactivity timer tied to the host
 * activity. The view comes from a caller-chosen layout or falls back to the default capture
 * layout.
 */
package cn.oblavan.manager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.oblavan.manager.R;

import com.uuzuche.lib_zxing.camera.CameraManager;
import com.uuzuche.lib_zxing.decoding.InactivityTimer;

public class NoCameraPermissionFragment extends Fragment {

    private boolean hasSurface;
    private InactivityTimer inactivityTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化 CameraManager
        CameraManager.init(getActivity().getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        Bundle bundle = getArguments();

        // A layout_id argument other than -1 selects the layout; with no arguments at all, or with
        // -1, fragment_capture is inflated.
        if (null != bundle) {
            int layoutId = bundle.getInt("layout_id");
            if (layoutId != -1) {
                view = inflater.inflate(layoutId, null);
            }
        }

        if (null == view) {
            view = inflater.inflate(R.layout.fragment_capture, null);
        }


        return view;
    }
}
