/*
 * Runs a floating copy of the three-slot filter bar: when a slot is checked, it opens a dropdown
 * list of ValueKey choices over a dimmed, clickable backdrop. Each slot's choices come from
 * setData under the slot's index. Picking a row stores the ValueKey as the checked slot's CheckBox
 * tag and text, reports it through onCheckItem, and closes the list; getSelectData later reads
 * that tag back. A backdrop click, a back press or a second tap on the open slot closes the list,
 * unchecks the slot and reports onColseSelectView. A non-null selectView is what marks the list as
 * open.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.o.ValueKey;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.ui.common.ValueKeySelectAdapter;

import java.util.List;

public class HomeFilterFolatView extends HomeFilterView implements AdapterView.OnItemClickListener {
    /**
     * Adds two callbacks on top of onCheck: one when the list closes, and one when a row is
     * picked, carrying the slot index, row position and value.
     */
    public interface HomeFilterFolatViewBC extends HomeFilterViewBC{
        public void onColseSelectView(HomeFilterFolatView mHomeFilterFolatView);

        public void onCheckItem(HomeFilterFolatView mHomeFilterFolatView,
                                int index, int indexItem, ValueKey vk);
    }

    /**
     * Slot indexes used with setData and getSelectData; slot 0 has no named constant here.
     */
    public static  final  int Item_Sort = 1;
    public static  final int Item_Discount = 2;
    /**
     * Registers one listener twice: as the base class's onCheck receiver and as the receiver of
     * this class's own callbacks.
     */
    public void setHomeFilterFolatViewBC(HomeFilterFolatViewBC mHomeFilterFolatViewBC) {
        setHomeFilterViewBC(mHomeFilterFolatViewBC);
        this.mHomeFilterFolatViewBC = mHomeFilterFolatViewBC;
    }
    @Override
    public void setHomeFilterViewBC(HomeFilterViewBC mHomeFilterViewBC) {
        super.setHomeFilterViewBC(mHomeFilterViewBC);
    }

    private HomeFilterFolatViewBC mHomeFilterFolatViewBC;
    private ListView selectView;
    private ViewGroup selectContentView;
    public HomeFilterFolatView(Context context, View rootView) {
        super(context, rootView);
    }

    /**
     * Copies each slot's label by index onto another filter view so both bars show the same
     * choices; the other view needs at least as many slots.
     */
    public void syncTextTo(HomeFilterView hfv){
        for(int i=0;i<checkBoxs.length;i++) {
            CheckBox cb = checkBoxs[i];
            hfv.checkBoxs[i].setText(cb.getText());
        }
    }


    @Override
    protected void performCheck(View v, CheckBox cb, boolean isChecked) {
        // The base call reports onCheck with the flipped state before anything below changes the
        // boxes.
        super.performCheck(v, cb, isChecked);
        CheckBox b;
        int curIndex=-1;
        // Unchecks every slot and records which index was tapped, so at most one slot ends up
        // checked.
        for(int i=0;i<checkBoxs.length;i++)
            if((b= checkBoxs[i])!=null){
                b.setChecked(false);
                if(b==cb)
                    curIndex=i;
            }
        // isChecked is the state before the tap, so flipping it toggles: a tap on the open slot
        // closes the list, and a tap on another slot opens it.
        cb.setChecked(!isChecked);
        if(!cb.isChecked())
            close();
        else {
            // The backdrop and list are built once per opening; switching to another slot while
            // the list is open only swaps the adapter's data below.
            if(selectView==null) {
                categoryAdapter = new SelectAdapter(getContext());
                selectContentView = ViewHelp.warpFrameLayout(getContext(), selectView);
                selectView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.list_progress, selectContentView).findViewById(android.R.id.list);
                selectView.setAdapter(categoryAdapter);
                selectView.setDividerHeight(0);
                // The list wraps its rows, and the clickable backdrop fills the parent.
                ViewHelp.setViewHeigth(selectView, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewHelp.setViewHeigth(selectContentView, ViewGroup.LayoutParams.MATCH_PARENT);
                selectContentView.setPadding(0, 0, 0, ViewHelp.getPX(getContext(), R.dimen.dp150px));
                selectContentView.setBackgroundResource(R.color._8000);
                selectContentView.setClickable(true);
                selectContentView.setOnClickListener(this);
                ((ViewGroup)mView).addView(selectContentView);
                selectView.setOnItemClickListener(this);
            }
            // Shows the choices stored for the tapped slot; for example, tapping slot 1 shows
            // data[Item_Sort].
            categoryAdapter.notifyDataSetChanged(((List)data[curIndex]));
        }
    }

    /**
     * Choice lists indexed by slot, held as Object because they may hold any element type.
     */
    private Object[] data = new Object[3];
    public void setData(int index,List<?> ls){
        data[index]=ls;
    }

    /**
     * Returns true when a back press was consumed by closing the open list.
     */
    public boolean onBack() {
        if(selectView!=null){
            close();
            return true;
        }
        return  false;
    }

    public boolean isShowSelectView(){
        return selectView!=null;
    }
    public void close() {
        // Once the backdrop is detached and selectView is cleared, isShowSelectView reports false.
        ViewHelp.removeParentView(selectContentView);
        selectView=null;
        categoryAdapter=null;
        CheckBox cb= getCurCheckBox();
        // Re-enters performCheck as an uncheck of the slot that is still checked; that clears it
        // and calls close once more, which finds no checked slot and stops there.
        if(cb!=null)
            performCheck((View) cb.getParent(),cb,true);
        if(mHomeFilterFolatViewBC!=null)
            mHomeFilterFolatViewBC.onColseSelectView(this);
    }
    public CheckBox getCurCheckBox() {
        for(CheckBox cb:checkBoxs)
            if(cb.isChecked())
                return cb;
        return null;
    }
    /**
     * Returns the index of the first checked slot, or -1 when none is checked.
     */
    public int getCurCheckIndex() {
        int i=-1;
        for(CheckBox cb:checkBoxs) {
            i++;
            if(cb.isChecked())
                return i;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the dimmed backdrop closes the list here; taps on the slot wrappers are handled by
        // the base class.
        if(selectContentView ==v) {
            System.out.println("======关闭");
            close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's tag is read as the chosen ValueKey, which becomes the checked slot's
        // label and tag before the listener is told.
        ValueKey valueKey=(ValueKey) view.getTag();
        CheckBox cb=getCurCheckBox();
        cb.setText(valueKey.getName());
        cb.setTag(valueKey);
        if(mHomeFilterFolatViewBC!=null)
            mHomeFilterFolatViewBC.onCheckItem(this,getCurCheckIndex(),position,valueKey);
        // Closing unchecks the slot, so getCurCheckIndex has to be read before this call, as it is
        // above.
        close();
    }

    /**
     * Returns null until a row has been picked for that slot.
     */
    public ValueKey getSelectData(int index) {
        return (ValueKey) checkBoxs[index].getTag();
    }

    private SelectAdapter categoryAdapter;
    private class SelectAdapter extends ValueKeySelectAdapter{

        public SelectAdapter(Context context) {
            super(context);
            setBgsl_bg_line_white_bottom();
            setGravity_LEFT();
            setPaddingLeft_34px();
        }

        @Override
        public void onGetView(int position, TextView itemView, ViewGroup parent, ValueKey valueKey) {
            super.onGetView(position, itemView, parent, valueKey);
        }
    }
}
