/*
 * Adapter that shows each ValueKey's name in a TextView inflated from a layout that can be
 * swapped. Chained setters pick a background, gravity and left padding, and these are applied only
 * when a row view is first inflated. Each row's ValueKey is stored as the view's tag, and
 * subclasses can style rows further in onGetView.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.o.ValueKey;
import com.yd.kj.ebuy_u.R;

import java.util.List;

public class ValueKeyAdapter extends BaseAdapter {
    protected Context context;
    /**
     * -1 marks "not set" for bg, gravity and paddingLeft, and getView skips any of them still at
     * -1.
     */
    private int bg = -1;
    private int gravity = -1;
    private int paddingLeft = -1;
    private int layout=R.layout.item_title_center;
    public ValueKeyAdapter(Context context) {
        this.context = context;
    }
    public ValueKeyAdapter setPaddingLeft_34px() {
        paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.dp34px);
        return this;
    }
    public ValueKeyAdapter setBgsl_bg_line_white_bottom() {
        bg = R.drawable.sl_bg_line_white_bottom;
        return this;
    }
    public ValueKeyAdapter setBg_bg_line_white_bottom() {
        bg = R.drawable.bg_line_white_bottom;
        return this;
    }
    public ValueKeyAdapter setBgsl_white_common() {
        bg = R.drawable.sl_white_common;
        return this;
    }
    public ValueKeyAdapter setGravity_LEFT() {
        gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        return this;
    }
    public ValueKeyAdapter setLayoutView(int layout) {
        this.layout=layout;
        return this;
    }

    protected List<ValueKey> list;

    /**
     * The cast is unchecked, so elements that are not ValueKey fail only when getView reads them.
     */
    public void binList(List<?> list) {
        this.list = (List<ValueKey>) list;
    }
    public void notifyDataSetChanged(List<?> list) {
        binList(list);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionHelp.getSize(list);
    }

    @Override
    public Object getItem(int position) {
        // The item is not available here; take a row's ValueKey from the view's tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public void onGetView(int position,final TextView v, ViewGroup parent,ValueKey entity) {

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) convertView;
        // Styles are applied only to newly inflated views, and recycled views keep theirs. Call
        // the setters before rows are built, because later changes reach only views created after
        // the call.
        if (v == null) {
            v = (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
            if (bg != -1)
                v.setBackgroundResource(bg);
            if (gravity != -1)
                v.setGravity(gravity);
            if(paddingLeft!=-1)
                v.setPadding(paddingLeft,v.getPaddingTop(),v.getPaddingRight(),v.getPaddingBottom());
        }
        ValueKey areaEntity = list.get(position);
        v.setTag(areaEntity);
        v.setText(areaEntity.getName());
        // Runs on every bind, including recycled views, so anything it changes stays on the view
        // unless it is set again for the next row.
        onGetView(position, v, parent,areaEntity);
        return v;
    }
}
