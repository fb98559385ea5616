/*
 * Shows the user's coupons in three tabs (received, used, expired), each backed by a
 * CouponsFragment created for one status.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.ui.LazyShowTabActivityM;
import com.yd.kj.ebuy_u.ui.coupons.CouponsFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponsMyActivity extends LazyShowTabActivityM {

    public List<CouponPreTo> couponList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager.setLocked(false);
        TitleBarView.initfromForceAttachBack(this).setTitleStr("我的优惠劵").setBtnLeftIc(R.drawable.btn_back);
        // The labels follow the page order of createFragment: item 0 is received, 1 is used, 2 is
        // expired; getPageCount and the three-tab layout must agree with them.
        radioButtons[0].setText("已领取");
        radioButtons[1].setText("已使用");
        radioButtons[2].setText("已过期");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getContentLayoutResID() {
        return R.layout.content_tab_3;
    }

    @Override
    protected int getPageCount() {
        return 3;
    }

    @Override
    protected Fragment createFragment(int item) {
        // Any item other than 0 or 1 falls through to the expired status, so exactly three pages
        // are expected.
        return item == 0 ? CouponsFragment.getInstance(CouponsFragment.COUPONS_STATUS_FETCH) : item == 1 ? CouponsFragment.getInstance(CouponsFragment.COUPONS_STATUS_USED) : CouponsFragment.getInstance(CouponsFragment.COUPONS_STATUS_OVERTIME);
    }


}
