/*
 * Read-only panel of vehicle details taken from a CarDetailBean2 passed in the arguments under
 * car_lists. Nothing is fetched, so both network callbacks are empty, and missing optional values
 * fall back to the text 无.
 */
package cn.oblavan.manager.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.CarDetailBean2;
import cn.oblavan.manager.root.RootFragment;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_base_info)
public class CarBaseInfoFragment extends RootFragment {

    @ViewInject(R.id.tv_car_type)
    TextView tvCarType;
    @ViewInject(R.id.tv_with_board)
    TextView tvWithBoard;
    @ViewInject(R.id.tv_volume)
    TextView tvVolume;
    @ViewInject(R.id.tv_nuclear_load)
    TextView tvNuclearLoad;
    @ViewInject(R.id.tv_loading)
    TextView tvLoading;
    @ViewInject(R.id.tv_city)
    TextView tvCity;
    @ViewInject(R.id.tv_branch)
    TextView tvBranch;

    @Override
    public void initData() {

        Bundle bundle = getArguments();
        // Requires the car_lists argument with non-null data and car type; the type supplies the
        // name, dimensions, load and load volume fields.
        CarDetailBean2.DataBean dataBean = ((CarDetailBean2) bundle.getSerializable("car_lists")).getData();
        CarDetailBean2.DataBean.CarTypeBean carType = dataBean.getCar_type();
        tvCarType.setText(carType.getName());
        List<CarDetailBean2.DataBean.CarTypeSpecBean> car_type_spec = dataBean.getCar_type_spec();
        String treatmentItem = "";
        if (car_type_spec.size() > 0) {
            // Spec names are joined with plus signs and none after the last, so specs A, B and C
            // give A+B+C.
            for (int i = 0; i < car_type_spec.size(); i++) {
                CarDetailBean2.DataBean.CarTypeSpecBean spec = car_type_spec.get(i);
                if (i != car_type_spec.size() - 1) {
                    treatmentItem += spec.getName() + "+";
                } else {
                    treatmentItem += spec.getName();
                }
            }
            // The joined text can still be empty when the names themselves are empty, and that
            // also shows 无.
            if (!TextUtils.isEmpty(treatmentItem)) {
                tvWithBoard.setText(treatmentItem);
            } else {
                tvWithBoard.setText("无");
            }
        } else {
            tvWithBoard.setText("无");
        }
        tvVolume.setText(carType.getLwh());
        tvNuclearLoad.setText(carType.getLoad());
        tvLoading.setText(carType.getLoad_volume());

        CarDetailBean2.DataBean.DepBean dep = dataBean.getDep();
        // Department and branch each fall back to 无 when the object is missing or its name is null
        // or empty.
        if (dep!=null) {
            String depName = dep.getDep_name();
            if (null!=depName&&!depName.isEmpty()){
                tvCity.setText(depName);
            }else {
                tvCity.setText("无");
            }
        }else {
            tvCity.setText("无");
        }

        CarDetailBean2.DataBean.BranchBean branch = dataBean.getBranch();
        if (branch != null) {
            String branchName = branch.getName();
            if (null==branchName||branchName.isEmpty()){
                branchName="无";
            }
            tvBranch.setText(branchName);
        } else {
            tvBranch.setText("无");
        }

    }

    @Override
    public void onComplete(String result, int type) {

    }

    @Override
    public void onFailure(String message) {

    }
}
