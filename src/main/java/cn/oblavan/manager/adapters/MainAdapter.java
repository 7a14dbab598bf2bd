/*
 * Fills a city or branch filter popup with one text row per Bean.AddressEntity, showing its name,
 * and draws the row at selectItem in text_color_blue and every other row in gray_66.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.Bean;
import cn.oblavan.manager.root.RootAdapter;

import java.util.List;

/**
 * 城市、分部筛选弹窗的列表，选中的一行文字高亮
 */
public class MainAdapter extends RootAdapter<Bean.AddressEntity> {

    /**
     * Position of the highlighted row. List positions start at 0, so -1 matches none and nothing
     * is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public MainAdapter(Context context, List<Bean.AddressEntity> list) {
        super(context, list);
    }

    /**
     * Only stores the position. Colors are applied in getView, so rows change only when the list
     * binds them again.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getV(R.layout.item_main_adapter);
        }
        TextView tvName = getH(view, R.id.tv_name);
        tvName.setText(getItem(position).getName());
        // The color is set on every bind, not only for the selected row, because a recycled view
        // still carries the color of the row it showed before.
        tvName.setTextColor(getResources().getColor(position == selectItem ? R.color.text_color_blue : R.color.gray_66));
        return view;
    }
}
