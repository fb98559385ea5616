/*
 * Shows the help-center index as a pull-to-refresh list and opens an article when a row is tapped.
 * The fragment requests the list with the application instance, parses it into HelpTo items, and
 * binds them into resoulist, the same list instance the adapter was given in onViewCreated. A tap
 * reads the row's ValueKey from its view tag and passes its id, as a string, to the detail screen.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.o.ValueKeyImpl;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.MyApplication;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HelpsActivity extends BaseFragmentWrapActivity {
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return HelpsFragment.getInstance();
    }

    /**
     * Exposes the JSON id and title through ValueKey so the adapter and the click handler can
     * treat each entry as a ValueKey.
     */
    private static class HelpTo implements ValueKey {
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;

        @Override
        public Object getID() {
            return id;
        }

        @Override
        public String getName() {
            return title;
        }
    }

    public static class HelpsFragment extends LoadListPullToRefreshFragmentC<Object[]> implements AdapterView.OnItemClickListener {

        public static HelpsFragment getInstance() {
            return new HelpsFragment();
        }

        @Override
        protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
            int i = -1;
            Context c = (Context) param[++i];
            // The TypeToken carries the generic List<HelpTo> type, which a plain class literal
            // cannot express after erasure.
            return ResponEntity.fromJson(Api.Helps(c, sa), new TypeToken<List<HelpTo>>() {
            }.getType());
        }

        @Override
        protected Object[] getParam(int pageindex) {
            return new Object[]{MyApplication.getInstance(getActivity())};
        }

        /**
         * Final, so the list bound to the adapter in onViewCreated stays the same one that
         * onExecutEndSuccess fills.
         */
        private final List<ValueKeyImpl> resoulist = new ArrayList<ValueKeyImpl>();

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            binDataAuto(resoulist, (Collection) r, false);
        }


        @Override
        protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
            return null;
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this).setTitleStr("帮助中心").setBtnLeftIc(R.drawable.btn_back);
            MAdapter mAdapter = new MAdapter(getActivity());
            setAdapter(mAdapter);
            mlistView.setOnItemClickListener(this);
            mAdapter.binList(resoulist);

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on each row view's tag holding its ValueKey; position and id are not used.
            ValueKey v = (ValueKey) view.getTag();
            ActivityRequest.goHelpDetailActivity(getActivity(), v.getID().toString());
        }

        private class MAdapter extends ValueKeyAdapter {
            public MAdapter(Context context) {
                super(context);
                // Rows use the item_title layout with a white bottom-line background and left
                // padding.
                setBgsl_bg_line_white_bottom().setLayoutView(R.layout.item_title).setPaddingLeft_34px();;
            }
        }


    }
}
