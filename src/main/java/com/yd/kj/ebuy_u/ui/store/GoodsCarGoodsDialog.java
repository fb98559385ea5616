/*
 * Lists goods in the car, each with name, spec, price and a quantity input. Quantity changes from
 * any row go to onSelectNumChange, which passes them to the outer callback, drops rows that reach
 * zero and redraws. The view can be wrapped in a non-cancelable Dialog through show and closed
 * with dismiss, or embedded directly with rows supplied through binData.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.ui.widget.NumInputView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class GoodsCarGoodsDialog extends BaseView implements NumInputView.NumInputViewBC {
    private TextView tv_title;
    private MAdapter mValueKeyAdapter;
    private List<StoreAllGoodTo.Good> ls;
    private ListView mListView;
    private Dialog mDialog;
    private NumInputView.NumInputViewBC mNumInputViewBC;

    public GoodsCarGoodsDialog(Context context, NumInputView.NumInputViewBC mNumInputViewBC, AdapterView.OnItemClickListener mOnItemClickListener) {
        super(context);
        mView = new FrameLayout(getContext());
        // With a non-null root, inflate attaches the layout and returns that root, so mView stays
        // the FrameLayout holding the inflated content.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_goods_car, (ViewGroup) mView);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView = (ListView) findViewById(android.R.id.list);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mValueKeyAdapter = new MAdapter();
        mListView.setAdapter(mValueKeyAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
        setNumInputViewBC(mNumInputViewBC);
    }


    public void setTitle(String s) {
        tv_title.setText(s);
    }

    /**
     * Returns the Dialog for the caller to display. Since it cannot be cancelled, dismiss() is the
     * way to close it, and the dismiss listener runs onDismiss and clears mDialog.
     */
    public Dialog show(List<StoreAllGoodTo.Good> ls, final Runnable onDismiss) {
        Dialog d = ViewHelp.showDialog(getContext());
        mDialog = d;
        d.setContentView(getView());
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismiss != null) onDismiss.run();
                mDialog = null;
            }
        });
        d.setCancelable(false);
        this.ls = ls;
        return d;
    }

    private HashMap<String, WeakReference<TextView>> tipsMap = new HashMap<String, WeakReference<TextView>>();

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
        mDialog = null;
    }

    /**
     * Keeps the caller's list itself, so removing rows in onSelectNumChange changes that same
     * list.
     */
    public void binData(List<StoreAllGoodTo.Good> ls) {
        this.ls = ls;
        if (mValueKeyAdapter != null) mValueKeyAdapter.notifyDataSetChanged();
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getSize is used so a null list shows no rows.
            return CollectionHelp.getSize(ls);
        }

        @Override
        public Object getItem(int position) {
            return ls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_car_goods, parent, false);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            NumInputView mNumInputView = (NumInputView) convertView.findViewById(R.id.NumInputView);

            StoreAllGoodTo.Good g = (StoreAllGoodTo.Good) getItem(position);
            tv_name.setText(g.goods_name);
            tv_unit.setText(g.default_spec);
            tv_price.setText(String.format("￥%.2f", g.price));
            // The callback is detached while a recycled row's number is set for its new good. This
            // way, if setNum notifies its callback, no change is reported for the previous good.
            mNumInputView.setNumInputViewBC(null);
            mNumInputView.setNum(g.selectNum);
            // The good travels on the input's tag so onSelectNumChange can find the row to remove.
            mNumInputView.setTag(g);

            mNumInputView.setNumInputViewBC(GoodsCarGoodsDialog.this);
            mNumInputView.setTag(g);
            convertView.setTag(g);
            return convertView;
        }
    }

    public void setNumInputViewBC(NumInputView.NumInputViewBC mNumInputViewBC) {
        this.mNumInputViewBC = mNumInputViewBC;
    }

    @Override
    public void onSelectNumChange(NumInputView nv, int num) {
        if (mNumInputViewBC != null) {
            mNumInputViewBC.onSelectNumChange(nv, num);
        }
        // A quantity of zero removes the row matching the tagged good, and the list redraws
        // without it.
        if (num == 0) {
            ls.remove(nv.getTag());
        }
        mValueKeyAdapter.notifyDataSetChanged();
    }

}
