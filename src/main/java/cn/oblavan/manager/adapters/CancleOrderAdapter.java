/*
 * Shows a list of cancel reasons as single-choice radio rows. A map from position string to
 * Boolean records which row is chosen. Tapping a row clears every entry, marks that position,
 * redraws the list and reports the reason map and position to monIClick.
 */
package cn.oblavan.manager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CancleOrderAdapter extends RootAdapter<Map> {
    /**
     * Keys are positions as strings, such as "2"; after any tap, at most one entry is true.
     */
    HashMap<String,Boolean> states=new HashMap<>();
    public CancleOrderAdapter(Context context,List<Map> reasons) {
        super(context,reasons);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = getV(R.layout.item_cancle_order);
        }
        final LinearLayout  ll_check= getH(convertView, R.id.ll_check);
        TextView  tv_reason= getH(convertView, R.id.tv_reason);
        RadioButton rb_select= getH(convertView, R.id.rb_select);
        final Map item=getItem(position);
        tv_reason.setText(getData(item,"reason"));

        ll_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // single choice: clear all states, then mark this row
                for(String key:states.keySet()){
                    // Putting to an existing key only replaces its value, so this does not break
                    // the keySet iteration.
                    states.put(key,false);
                }
                // ll_check has a click listener, which makes it clickable, so this stores true for
                // the tapped position.
                states.put(String.valueOf(position),ll_check.isClickable());
                spm("打印="+getData(item,"reason"));
                // The redraw rebinds every row, so only the tapped row's button ends checked;
                // after row 0 and then row 2 are tapped, the map holds 0 false and 2 true.
                notifyDataSetChanged();
                if(monIClick!=null){
                    monIClick.onClick(item,position);
                }
            }
        });

        Object state = states.get(String.valueOf(position));
        boolean isChecked=false;
        // Positions not seen before get a false entry, so the clearing loop covers them on later
        // taps.
        if(state!=null&&states.get(String.valueOf(position))){
                isChecked=true;
        }else{
            states.put(String.valueOf(position),false);
        }
        rb_select.setChecked(isChecked);
        return convertView;

    }

}
