/*
 * Lists cars as single text rows: the plate number followed by the car type name in full-width
 * parentheses. A holder kept in each view's tag lets recycled views skip the lookup.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.entity.CarBean;
import cn.oblavan.manager.root.RootAdapter;

import java.util.List;

public class CarQueryAdapter extends RootAdapter<CarBean.DataBean> {

    Context context;
    List<CarBean.DataBean> list;
    public CarQueryAdapter(Context context, List<CarBean.DataBean> list) {
        super(context,list);
        this.context = context;
        this.list=list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            // Inflated without a parent; the text view is looked up only on this first inflation.
            convertView=View.inflate(context, R.layout.item_car_query,null);
            holder=new ViewHolder();
            holder.tvCarNumType= (TextView) convertView.findViewById(R.id.tv_car_num_type);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        CarBean.DataBean dataBean = list.get(position);
        // getCar_type() is used without a null check, so every row needs a car type; plate X with
        // type T gives "X（T）".
        holder.tvCarNumType.setText(dataBean.getNumber()+"（"+dataBean.getCar_type().getName()+"）");
        return convertView;
    }

    public class ViewHolder {
        public TextView tvCarNumType;
    }
}
