/*
 * Hosts a store's goods list in an activity with a title bar, a back action and a phone-consult
 * action. It creates MCategoryTopicGoodsFragment with the store id and the starting category from
 * the intent, and keeps a reference so the fragment gets first chance at back presses. The title
 * bar's left button goes to back handling. The right button opens a list of the store and
 * pharmacist numbers from the intent, and picking one starts a call.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

public class StoreGoodsActivity extends BaseFragmentWrapActivity implements TitleBarView.TitlebarBC {
    protected String storeId;
    protected StoreGoods2Fragment mStoreGoods2Fragment;

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when there is no fragment or the fragment
        // returns false.
        if (mStoreGoods2Fragment == null || !mStoreGoods2Fragment.onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return mStoreGoods2Fragment = MCategoryTopicGoodsFragment.getInstance(storeId, getIntent().getStringExtra("gcategoryCur"));
    }

    public static class MCategoryTopicGoodsFragment extends CategoryGoodsFragment {

        public static MCategoryTopicGoodsFragment getInstance(String storeId, String gcategoryCur) {
            // The topic id is passed as an empty string; the cast relies on the base factory
            // returning the instance it was given.
            return (MCategoryTopicGoodsFragment) CategoryGoodsFragment.getInstance(new MCategoryTopicGoodsFragment(), storeId, gcategoryCur, "");
        }

        @Override
        protected Result get_store_goods(Context c, String store_id, String parent_id, String cate_id,
                                        String topic_id, boolean need_cate, String page_no, StopAble sa) {
            // topic_id is dropped because this store goods call takes no topic.
            return Api.get_store_goods(c, store_id, parent_id, cate_id, need_cate, page_no, sa);
        }
    }

    protected TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // storeId is set before super.onCreate so it is ready if the base class calls
        // createFragment during creation.
        storeId = getIntent().getStringExtra("storeId");

        super.onCreate(savedInstanceState);
        mTitleBarView = TitleBarView.initfrom(this).setTitleStr(getIntent().getStringExtra("storeName"));
    }

    public void showTelbtn(boolean isShow) {
        mTitleBarView.setRightStr(isShow ? null : "咨询药师");
    }

    @Override
    protected int configeContentLayoutID() {
        return R.layout.activity_store_home2;
    }

    public void onTel(View v) {
        ViewHelp.showSingleChoiceList(this, getTelStr(), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes getTel, whose order matches the labels in getTelStr: 0 is the
                // store number and 1 is the pharmacist number.
                ExtendsApp.startTel(activity, getTel()[which]);
                dialog.dismiss();
            }
        });
    }

    public String[] getTel() {
        return new String[]{getIntent().getStringExtra("tel"), getIntent().getStringExtra("tel_doctor")};
    }

    public String[] getTelStr() {
        return new String[]{"药店电话：" + getIntent().getStringExtra("tel"), "药师电话：" + getIntent().getStringExtra("tel_doctor")};
    }

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }

    @Override
    public void onClickRight(View v) {
        onTel(v);
    }
}
