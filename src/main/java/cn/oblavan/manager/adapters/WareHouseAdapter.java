/*
 * Binds each WarehouseBean from a task's enterprise to a three-line row: the name, address_detail,
 * and linker and tel joined by two spaces. The bean's address field is not shown.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.BiaoDetailBean;
import cn.oblavan.manager.root.RootAdapter;

import java.util.List;

/**
 * 运输单的提货仓库列表：仓库名、地址、联系人电话
 */
public class WareHouseAdapter extends RootAdapter<BiaoDetailBean.DataBean.EnterpriseBean.WarehouseBean> {

    public WareHouseAdapter(Context context, List<BiaoDetailBean.DataBean.EnterpriseBean.WarehouseBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A row layout is requested from getV only when there is no recycled view. The three
            // TextViews are looked up through getH on every bind.
            view = getV(R.layout.item_warehouse);
        }
        TextView tvName = getH(view, R.id.tv_name);
        TextView tvAddress = getH(view, R.id.tv_address);
        TextView tvLinker = getH(view, R.id.tv_linker);
        BiaoDetailBean.DataBean.EnterpriseBean.WarehouseBean bean = getItem(position);
        tvName.setText(bean.getName());
        tvAddress.setText(bean.getAddress_detail());
        // String concatenation turns a null part into the text "null". For example, linker "A"
        // with a null tel shows "A  null".
        tvLinker.setText(bean.getLinker() + "  " + bean.getTel());
        return view;
    }
}
