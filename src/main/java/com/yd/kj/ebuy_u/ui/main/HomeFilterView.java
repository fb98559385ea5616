/*
 * Binds a row of three filter slots, each a wrapper view whose first child is a CheckBox, and
 * turns taps on the wrappers into onCheck callbacks. Each callback carries the slot index and the
 * state the box would flip to. The base class never changes the boxes' checked state itself;
 * subclasses do that in performCheck. setCheck replays a wrapper tap from code, and GONE and
 * VISIBLE show or hide the whole bar.
 */
package com.yd.kj.ebuy_u.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;

public class HomeFilterView extends BaseView implements View.OnClickListener {
    protected HomeFilterViewBC mHomeFilterViewBC;
    public interface HomeFilterViewBC{
        public void onCheck(HomeFilterView mHomeFilterView,int index, boolean isChecked);

    }
    public void setHomeFilterViewBC(HomeFilterViewBC mHomeFilterViewBC) {
        this.mHomeFilterViewBC = mHomeFilterViewBC;
    }
    protected CheckBox[] checkBoxs = new CheckBox[3];
    public HomeFilterView(Context context,View rootView) {
        super(context);
        // The root is assigned before init, which looks the three wrappers up by id.
        mView=rootView;
        init();
    }

    private void init() {
        checkBoxWarps[0] = findViewById(R.id.checkbox1);
        checkBoxWarps[1] = findViewById(R.id.checkbox2);
        checkBoxWarps[2] = findViewById(R.id.checkbox3);
        for (int i = 0; i < checkBoxWarps.length; i++) {
            View v = checkBoxWarps[i];
            // A missing wrapper leaves its slot null and gets no click listener.
            if(v!=null){
                checkBoxs[i]=(CheckBox) ((ViewGroup) v).getChildAt(0);
                v.setOnClickListener(this);
            }

        }
    }

    protected View[] checkBoxWarps = new View[3];
    public void setCheck(int index){
        onClick(checkBoxWarps[index]);
    }
    @Override
    public void onClick(View v) {
       // Only clicks on one of the three wrappers count; any other view routed here is ignored by
       // this method.
       boolean isCheckBoxWarp=false;
        for(View vv:checkBoxWarps){
            if(vv==v) {
                isCheckBoxWarp = true;
                break;
            }
        }
        if (isCheckBoxWarp) {
            CheckBox cb = (CheckBox) ((ViewGroup) v).getChildAt(0);
            performCheck(v, cb, cb.isChecked());
        }
    }

    protected void performCheck(View v,CheckBox cb,boolean oldisChecked){
        for(int i=0;i<checkBoxWarps.length;i++){
            // Reports !oldisChecked, so a box that was unchecked reports true.
            if(v==checkBoxWarps[i]){
                if(mHomeFilterViewBC!=null)
                    mHomeFilterViewBC.onCheck(this,i,!oldisChecked);
                break;
            }
        }
    }

    public void GONE(){
        getView().setVisibility(View.GONE);
    }
    public void VISIBLE(){
        getView().setVisibility(View.VISIBLE);
    }
}
