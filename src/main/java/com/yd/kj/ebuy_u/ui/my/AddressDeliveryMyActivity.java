/*
 * Lists the user's delivery addresses in a wrapper activity, either for managing them or, in
 * select mode, for picking one to return to the caller. The intent's isSelect flag and
 * longitude_y/latitude_x strings are copied into the fragment's arguments and read back into
 * fields in initData. Adds and edits start with the fragment as caller and the same request code,
 * so a RESULT_OK from either reaches the fragment's onActivityResult and reloads the list. When a
 * longitude is present, each successful load re-checks whether any address is deliverable and
 * shows or hides a tip.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.localte.AddressDeliveryFragment;

import java.util.HashSet;
import java.util.Set;

public class AddressDeliveryMyActivity extends BaseFragmentWrapActivity {

    /**
     * Shared by the add and edit launches; onActivityResult checks only this value, so both paths
     * reload the list after RESULT_OK.
     */
    private static final int requestCodeAddressDeliveryAddActivity = 1;

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Keeps the created fragment so onAddAddress can reach it; a missing isSelect extra
        // defaults to false, and missing coordinates stay null.
        return mAddressShippingMyFragment = AddressShippingMyFragment.getInstance(getIntent().getBooleanExtra("isSelect", false), getIntent().getStringExtra("longitude_y"), getIntent().getStringExtra("latitude_x"));
    }

    private AddressShippingMyFragment mAddressShippingMyFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Click handler; it reads mAddressShippingMyFragment, so createFragment must already have run.
     * The phones on the saved addresses are passed to the add screen.
     */
    public void onAddAddress(View v) {
        ActivityRequest.goAddressDeliveryAddActivity(mAddressShippingMyFragment, mAddressShippingMyFragment.getTel(), requestCodeAddressDeliveryAddActivity);
    }

    public static class AddressShippingMyFragment extends AddressDeliveryFragment {

        private boolean isSelect;
        private String longitude_y;
        private String latitude_x;
        private DeleteTask oldDeleteTask;
        private TextView tv_tips;

        public static AddressShippingMyFragment getInstance(boolean isSelect, String longitude_y, String latitude_x) {
            AddressShippingMyFragment f = new AddressShippingMyFragment();
            Bundle data = new Bundle();
            data.putBoolean("isSelect", isSelect);
            data.putString("longitude_y", longitude_y);
            data.putString("latitude_x", latitude_x);
            f.setArguments(data);
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
            isSelect = getArguments().getBoolean("isSelect");
            longitude_y = getArguments().getString("longitude_y");
            latitude_x = getArguments().getString("latitude_x");
        }


        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_address_my;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            tv_tips = (TextView) findViewById(R.id.tv_tips);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a successful add or edit triggers a reload; a cancelled screen leaves the list
            // as it is.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == requestCodeAddressDeliveryAddActivity) {
                    forceRefresh();
                }
            }
        }


        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            super.onExecutEndSuccess(r, hasNextPage);
            //配送地址是否在配送范围内判断
            if (!StringUtils.isEmpty(longitude_y)) {
                boolean hasCanUser = false;
                if (resoulist != null) {
                    for (AddressShippingTo a : resoulist) {
                        if (a.isCanUsed) {
                            hasCanUser = true;
                        }
                    }
                }

                tv_tips.setVisibility(hasCanUser ? View.GONE : View.VISIBLE);
                if (!hasCanUser) {
                    tv_tips.setText("没有在配送范围内的地址，请添加新地址");
                }
            }
        }

        /**
         * Collects each loaded address's phone into a HashSet, so two addresses sharing one number
         * yield a single entry; the array order follows the set, not the list.
         */
        public String[] getTel() {
            Set<String> tel = new HashSet<String>();
            if (resoulist != null) {
                for (AddressShippingTo a : resoulist) {
                    tel.add(a.phone_mob);
                }
            }

            return tel.toArray(new String[tel.size()]);
        }

        @Override
        public void onItemClick(AddressShippingTo o) {
            // In select mode, tapping a deliverable address returns it under the "data" extra and
            // closes the activity; any other address shows an alert that it is outside the
            // delivery range. Outside select mode the tap opens the edit screen with the shared
            // request code.
            if (isSelect) {
                if (o.isCanUsed) {
                    Intent data = new Intent();
                    data.putExtra("data", o);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else {
                    FXBM.D();
                    ViewHelp.showAlertTipsDialog(getActivity(), "该地址不可用，不在配送范围内，请重新选择地址", "确定", null);
                }
            } else {
                ActivityRequest.goAddressDeliveryEditActivity(this, o, getTel(), requestCodeAddressDeliveryAddActivity);
            }
        }

        @Override
        protected String getlongitude_y() {
            return longitude_y;
        }

        @Override
        protected String getlatitude_x() {
            return latitude_x;
        }


        //删除
        private class DeleteTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
            public DeleteTask(Context c) {
                super(DeleteTask.class.getName(), c, mTaskCollection);
            }

            /**
             * Packs the application context and the address id in the order onExecuting reads
             * them: index 0 is the context, index 1 is the id.
             */
            public int exec(String addr_id) {
                return super.execTask(new Object[]{getActivity().getApplicationContext(), addr_id});
            }

            @Override
            public void onPreExecute() {
                // Recorded before the progress bar is shown; onEnd clears it only if no newer
                // delete task has replaced it.
                oldDeleteTask = this;
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除地址...", false, this,null);
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                int ip = -1;
                Context c = (Context) param[++ip];
                String addr_id = (String) param[++ip];
                return ResponEntity.fromJson(Api.Addressdelete(c, addr_id, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                if (oldDeleteTask == this)
                    oldDeleteTask = null;

                ViewHelp.disTaskProgressBar(this);
                // The progress bar is dismissed even on cancel, but the tips and the reload run
                // only when the task finished normally and the fragment is not exiting.
                if (!isCancel && !AddressShippingMyFragment.this.isExit()) {
                    r.showTips(getActivity());
                    if (r.isSuccess()) {
                        forceRefresh();
                    }
                }
            }
        }

    }


}
