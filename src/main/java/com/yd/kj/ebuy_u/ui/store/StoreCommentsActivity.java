/*
 * Shows a paged, pull-to-refresh list of customer comments for one store. The activity takes
 * storeId and storeName from its launching intent and passes them to StoreCommentsFragment as
 * arguments. For each page, getParam builds a parameter array and onExecuting unpacks it in the
 * same order, then calls Api.get_comments and parses the JSON into CommentTo objects. A successful
 * page is handed to binDataAuto together with resoulist, and MAdapter reads that list to create
 * one HoldView per row, which shows the rating, date, text and phone.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.netapi.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StoreCommentsActivity extends BaseFragmentWrapActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // If either extra is missing, getStringExtra returns null, and that null goes into the
        // fragment's arguments as is.
        return StoreCommentsFragment.getInstance(getIntent().getStringExtra("storeId"), getIntent().getStringExtra("storeName"));
    }

    public static class HoldView extends LinearLayout implements IHoldView {

        private View mView;

        public HoldView(Context context) {
            this(context, null);
        }

        /**
         * With a null view, the row layout is inflated into this LinearLayout; otherwise the child
         * lookups below run against the given view instead.
         */
        public HoldView(Context context, View v) {
            super(context);
            if (v == null) {
                mView = LayoutInflater.from(getContext()).inflate(R.layout.item_store_comment, this);
            } else {
                mView = v;
            }
            ratingBar1 = (RatingBar) mView.findViewById(R.id.ratingBar1);
            tv_date = (TextView) mView.findViewById(R.id.tv_date);
            tv_content = (TextView) mView.findViewById(R.id.tv_content);
            tv_name_user = (TextView) mView.findViewById(R.id.tv_name_user);
        }

        private RatingBar ratingBar1;
        private TextView tv_content;
        private TextView tv_name_user;
        private TextView tv_date;

        @Override
        public Object binData(Object obj, int position, boolean isonPause) {
            CommentTo o = (CommentTo) obj;
            // The raw score is used as progress, so how many stars it shows depends on the max and
            // step the layout gives the RatingBar.
            ratingBar1.setProgress(o.global_scores);
            tv_date.setText(o.add_time);
            tv_content.setText(o.content);
            // The user name field shows phone_mob.
            tv_name_user.setText(o.phone_mob);
            return null;
        }
    }

    public static class StoreCommentsFragment extends LoadListPullToRefreshFragmentC<Object[]> {

        private String storeId;
        /**
         * MAdapter reads this list directly for its count and items, so it must hold only
         * CommentTo objects; binDataAuto receives it on each successful page.
         */
        private final List<CommentTo> resoulist = new ArrayList<>();

        public static StoreCommentsFragment getInstance(String storeId, String storeName) {
            StoreCommentsFragment f = new StoreCommentsFragment();
            Bundle data = new Bundle();
            data.putString("storeId", storeId);
            data.putString("storeName", storeName);
            f.setArguments(data);
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
            storeId = getArguments().getString("storeId");
        }


        @Override
        protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
            // ip starts at -1 so each ++ip reads the next slot. The order must match getParam:
            // context, storeId, then the page number as a string.
            int ip = -1;
            Context c = (Context) param[++ip];
            String store_id = (String) param[++ip];
            String page_no = (String) param[++ip];
            Result r = Api.get_comments(c, store_id, page_no, sa);
            // The anonymous TypeToken subclass keeps the generic List<CommentTo> type, so the
            // parser can build typed elements.
            return ResponEntity.fromJson(r, new TypeToken<List<CommentTo>>() {
            }.getType());
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // The page index becomes a string by concatenation; for example, page 2 is sent as
            // "2".
            return new Object[]{getActivity().getApplicationContext(), storeId, pageindex + ""};
        }


        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            // The unchecked cast relies on onExecuting having parsed the data as a list of
            // CommentTo.
            binDataAuto(resoulist, (Collection<CommentTo>) r, hasNextPage);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this).setTitleStr(getArguments().getString("storeName")).setBtnLeftIc(R.drawable.btn_back);
            setAdapter(new MAdapter());
        }

        private class MAdapter extends BaseHoldAdapter {

            public MAdapter() {
                // No initial data goes to the base class, because the count and items come from
                // the overrides below, which read resoulist.
                super(null);
            }

            @Override
            public int getCount() {
                return resoulist.size();
            }

            @Override
            public Object getItem(int position) {
                return resoulist.get(position);
            }

            @Override
            public IHoldView createHoldView(int position, View convertView, ViewGroup parent) {
                // convertView is not passed on, so each call builds and inflates a fresh row.
                return new HoldView(getActivity());
            }
        }

    }

    /**
     * Gson fills these fields by their SerializedName keys; global_scores is an int and goes
     * straight into the RatingBar's progress.
     */
    private static class CommentTo {
        @SerializedName(value = "id")
        public String id;
        @SerializedName(value = "global_scores")
        public int global_scores;
        @SerializedName(value = "content")
        public String content;
        @SerializedName(value = "add_time")
        public String add_time;
        @SerializedName(value = "phone_mob")
        public String phone_mob;
    }
}
