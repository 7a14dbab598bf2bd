/*
 * Backs list views with a list of items that subclasses render, because getView is left to them.
 * Each method that changes the held list calls notifyDataSetChanged so the view redraws. For lists
 * of Map items it also tracks a single expanded row: updateItem and updateLR set the Boolean under
 * OPENKEY and remember that row in openPosition. getH caches child views in each row's tag so that
 * repeated lookups skip findViewById.
 */
package cn.oblavan.manager.root;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import cn.oblavan.manager.utils.ResultUtil;
import cn.oblavan.manager.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 主页子项子类 比较常用
 */
public abstract class RootAdapter<T> extends BaseAdapter {
    /**
     * Held by reference, so changes made elsewhere to the same list appear after the next notify;
     * setData can set it to null, and getCount treats that as empty.
     */
    private List<T> mData;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * The listener fields are filled by the setters further down and invoked by subclasses; any
     * that are not set stay null.
     */
    protected onLongIClick monLongIClick;
    protected onItemClick monItemClick;
    protected onIClick monIClick;
    /**
     * -1 means no row is expanded; any other value is an index into mData.
     */
    protected int openPosition = -1;
    protected static final String OPENKEY = "open";
    /**
     * Stored for subclasses to read; nothing in this class uses it.
     */
    protected int fromType = 0;

    public RootAdapter(Context context, List<T> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<T>();
        }
    }
    public List<T> getData(){
        return  mData;
    }

    public RootAdapter(Context context, T[] data) {
        // Arrays.asList returns a fixed-size list backed by the array, so adding or removing items
        // on it throws UnsupportedOperationException; setData(T[]) produces the same kind of list.
        this(context, Arrays.asList(data));
    }

    /**
     * 更新设置数据
     */
    public void setData(List<T> data) {
        // setData keeps the caller's list by reference and does not reset openPosition. openPosition
        // is an index, so after replacing or deleting items it may point at a different row. Use
        // setOpenPosition(-1) to reset it.
        mData = data;
        notifyDataSetChanged();
    }

    public void updateData(List<T> data) {
        // The held list is emptied below, so the items are copied first when data is that list.
        if (data == mData) {
            data = new ArrayList<T>(data);
        }
        if (mData == null) {
            mData = new ArrayList<T>();
        }
        // clear notifies only when it removed something, so with an empty list the code goes
        // straight to addAll.
        clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        if (null != mData) {
            if (mData.size() > 0) {
                mData.clear();
                notifyDataSetChanged();
            }
        }
    }

    public void setData(T[] data) {
        setData(Arrays.asList(data));
    }

    public String getData(Map info, String key) {
        return ResultUtil.getData(info, key);
    }

    /**
     * Example with onlyOne true: clicking row 3 with nothing open opens it, a second click closes
     * it and a third reopens it, while openPosition stays 3 throughout. With onlyOne false,
     * repeated clicks on the same row leave it open.
     */
    public void updateItem(int i, boolean onlyOne) {
        //尚无展开的条目时，展开被点击的条目
        if (openPosition < 0) {
            // Items must be Maps whose OPENKEY value is a Boolean. openPosition holds the index of
            // the last item clicked.
            Map<String, Boolean> item = (Map) getData().get(i);
            item.put(OPENKEY, true);
            getData().set(i, (T) item);
        } else {
            //点击的位置与上次相同时，onlyOne为true则切换展开状态
            //否则将原来展开的置为false，将被点击的位置置为true
            if (openPosition == i) {
                if (onlyOne) {
                    Map<String, Boolean> item = (Map) getData().get(i);
                    // This unboxes OPENKEY, so the key must already be set. It is set whenever
                    // openPosition points at this item.
                    item.put(OPENKEY, !item.get(OPENKEY));
                    getData().set(i, (T) item);
                }
            } else {
                // Example: with openPosition = 2 and a click on 5, item 2 closes, item 5 opens, and
                // openPosition becomes 5.
                Map<String, Boolean> openItem = (Map) getData().get(openPosition);
                openItem.put(OPENKEY, false);
                getData().set(openPosition, (T) openItem);
                Map<String, Boolean> clickedItem = (Map) getData().get(i);
                clickedItem.put(OPENKEY, true);
                getData().set(i, (T) clickedItem);
            }
        }
        notifyDataSetChanged();
        //更新openPosition
        openPosition = i;
    }

    /**
     * Example: starting from -1, updateLR(4, true) opens row 4 and sets openPosition to 4. Then
     * updateLR(4, false) closes it and resets openPosition to -1. While row 4 is open, updateLR(6,
     * false) changes nothing but still notifies.
     */
    public void updateLR(int i, boolean show) {
        //尚无展开的条目时，按show设置被点击的条目，标记openPosition的位置为i
        if (openPosition < 0) {
            Map<String, Boolean> item = (Map) getData().get(i);
            item.put(OPENKEY, show);
            getData().set(i, (T) item);
            // openPosition is set even when show is false, so the next different index with show
            // true closes this item.
            openPosition = i;
        } else {
            //点击的位置与上次相同且要收起时，收起该条目并清除标记
            //位置不同且要展开时，收起原来的条目，展开被点击的条目
            if (openPosition == i) {
                if (show) {
                } else {
                    Map<String, Boolean> item = (Map) getData().get(i);
                    item.put(OPENKEY, false);
                    getData().set(i, (T) item);
                    openPosition = -1;
                }
            } else {
                if (show) {
                    Map<String, Boolean> openItem = (Map) getData().get(openPosition);
                    openItem.put(OPENKEY, false);
                    getData().set(openPosition, (T) openItem);
                    Map<String, Boolean> clickedItem = (Map) getData().get(i);
                    clickedItem.put(OPENKEY, true);
                    getData().set(i, (T) clickedItem);
                    openPosition = i;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void appendData(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 添加数据到第一个位置
     *
     * @param data
     */
    public void addDataInFirst(T data) {
        mData.add(0, data);
        notifyDataSetChanged();
    }

    /**
     * 添加数据到最后一个位置
     *
     * @param data
     */
    public void addDataInLast(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void appendData(T[] data) {
        appendData(Arrays.asList(data));
    }

    public void deleteItem(int position) {
        if (null != mData) {
            if (mData.size() > 0) {
                // Only the empty case is guarded; a position outside the list throws
                // IndexOutOfBoundsException.
                mData.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setOpenPosition(int openPosition) {
        this.openPosition = openPosition;
    }

    /**
     * 获得LayoutInflater对象
     */
    protected final LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * 获得上下文对象
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * 获得Resources对象
     */
    protected final Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 获得字符串
     */
    protected final String getString(int resId) {
        return getResources().getString(resId);
    }

    @Override
    public int getCount() {
        // A null list, which setData(null) can leave behind, counts as zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are inserted or removed.
        return position;
    }

    /**
     * 从view的tag缓存中取子控件，没有则查找并缓存
     * @param <T>
     * @param view
     * @param id
     * @return
     */
    protected  <T extends View> T getH(View view, int id) {
        // The row's tag belongs to this cache: a tag of any other type makes this cast throw
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            // A null result is stored as well, but SparseArray returns null for it, so the lookup
            // runs again on the next call.
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    protected View getV(int id) {
       // Inflating without a parent drops the layout parameters declared on the layout's root
       // element.
       return mInflater.inflate(id, null);
    }


    /**
     * 我的自定义click监听
     */
    public interface onIClick {
        public void onClick(Map data, int pos);
    }

    public void setOnClick(onIClick monIClick) {
        this.monIClick = monIClick;
    }

    /**
     * 我的自定义click监听
     */
    public interface onLongIClick {
        public void onLongClick(Map data, int pos);
    }

    public void setLongOnClick(onLongIClick monILongClick) {
        this.monLongIClick = monILongClick;
    }

    public interface onItemClick {
        public void onClick(String key, int position);
    }

    public void setOnItemClick(onItemClick onItemClick) {
        this.monItemClick = onItemClick;
    }

    public void spm(String msg) {
        Utils.showPrintLog(msg);
    }

}
