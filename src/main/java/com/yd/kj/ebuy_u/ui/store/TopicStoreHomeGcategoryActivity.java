/*
 * Shows a store's home page: the activity reads storeId and showGoodsId from its intent and hosts
 * a fragment that adds header views to the base list. The headers are a four-column topic grid, a
 * rotating notices bar, a stack of category image rows and a coupon strip. onViewCreated must
 * build these views before onExecutEndSuccess can fill them. That method keeps the result,
 * rebuilds the image rows from gcategoryNews, drops coupons whose isOver is true and passes the
 * activities to the notices bar. Taps on an image row open that category's goods, and taps on the
 * grid open a topic's goods.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseView;
import com.fendabex.comlib.ui.view.ViewFactory;
import com.fendabex.comlib.ui.widget.GridViewNoScroll;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.CouponPreTo;
import com.yd.kj.ebuy_u.to.HomeTo;
import com.yd.kj.ebuy_u.ui.ActivityRequest;
import com.yd.kj.ebuy_u.ui.UIConfige;
import com.yd.kj.ebuy_u.ui.coupons.CouponsHorizontalView;
import com.yd.kj.ebuy_u.ui.widget.TextSwitcherView;

import java.util.ArrayList;
import java.util.List;

public class TopicStoreHomeGcategoryActivity extends StoreHomeGcategoryActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {

        // The intent's storeId is also written to the activity's storeId field in the same
        // expression, and both extras go to the fragment through its arguments Bundle.
        mStoreHomeGcategoryFragment = TopicStoreHomeGcategoryFragment.getInstance(storeId = getIntent().getStringExtra("storeId"), getIntent().getStringExtra("showGoodsId"));
        return mStoreHomeGcategoryFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public static class TopicStoreHomeGcategoryFragment extends StoreHomeGcategoryFragment implements View.OnClickListener {

        protected GridView gv_categoryTop;
        private CategoryTopAdapter mCategoryTopAdapter;
        private StoreNoticesView mNo;
        private LinearLayout categoryViews;
        private CouponsHorizontalView mCouponsView;

        /**
         * Packs both ids into the arguments Bundle, which Android restores when it recreates the
         * fragment, so callers should use this rather than the bare constructor.
         */
        public static TopicStoreHomeGcategoryFragment getInstance(String storeId, String showGoodsId) {
            TopicStoreHomeGcategoryFragment f = new TopicStoreHomeGcategoryFragment();
            Bundle data = new Bundle();
            data.putString("storeId", storeId);
            data.putString("showGoodsId", showGoodsId);
            f.setArguments(data);
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // One padding value, read from a dimension resource, used for the grid's bottom edge.
            int _dp22px = ViewHelp.getPX(getActivity(), R.dimen.dp22px);

            // A GridViewNoScroll is used because the grid sits inside the list header.
            gv_categoryTop = new GridViewNoScroll(getActivity());
            gv_categoryTop.setNumColumns(4);
            gv_categoryTop.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv_categoryTop.setBackgroundResource(R.drawable.bg_line_white_bottom);
            gv_categoryTop.setPadding(0, 0, 0, _dp22px);
            ((ViewGroup) viewhead).addView(gv_categoryTop);
            // The adapter's constructor registers itself as the grid's item click listener, so
            // gv_categoryTop must already be assigned here.
            gv_categoryTop.setAdapter(mCategoryTopAdapter = new CategoryTopAdapter());

            mNo = new StoreNoticesView(getActivity(), holdCycleHelp());
            addHeaderView(mlistView, mNo.getView());


            categoryViews = new LinearLayout(getActivity());


            // Starts empty; onExecutEndSuccess fills it with one horizontal row per category group
            // on each successful load.
            addHeaderView(mlistView, categoryViews);

            mCouponsView = new CouponsHorizontalView(getActivity(), holdCycleHelp());
            addHeaderView(mlistView, ViewHelp.warpFrameLayout(getActivity(), mCouponsView.getView()));


            // Supplies the empty-state view that the posted check in onExecutEndSuccess turns on
            // or off.
            getListViewHelp().setNotthings_tipsView(new ViewFactory() {
                @Override
                public View createView(ViewGroup paren) {
                    return getActivity().getLayoutInflater().inflate(R.layout.include_not_things_store, paren, false);
                }
            });

        }

        @Override
        protected boolean isDataNull() {
            // Only a null result counts as missing, so a result with empty lists is still treated
            // as data.
            return mStoreHomeGcategoryTo == null;
        }

        @Override
        protected void onExecutEndSuccess(Object result, boolean hasNextPage) {
            // The result is stored before anything else because the posted runnables and the
            // adapter's getCount read this field.
            mStoreHomeGcategoryTo = (StoreHomeGcategoryTo) result;

            // Posting defers the check until the view's queue runs it; the empty tip first goes
            // off, then comes back on only when gcategoryNews and topics together hold zero items.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    getListViewHelp().notThingsTips(false);

                    if ((mStoreHomeGcategoryTo == null || CollectionHelp.getSize(mStoreHomeGcategoryTo.gcategoryNews) + CollectionHelp.getSize(mStoreHomeGcategoryTo.topics) == 0))
                        getListViewHelp().notThingsTips(true);
                }
            });


            // Clearing gcategorys before the base class handles the result means only
            // gcategoryNews drives the category images here.
            mStoreHomeGcategoryTo.gcategorys = null;

            super.onExecutEndSuccess(result, hasNextPage);

            // Posted so the grid refreshes on the UI queue; with no topics, getCount is 0 and the
            // grid is set to GONE.
            gv_categoryTop.post(new Runnable() {
                @Override
                public void run() {
                    mCategoryTopAdapter.notifyDataSetChanged();
                    gv_categoryTop.setVisibility(mCategoryTopAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);

                }
            });

            // Removing the old rows first keeps repeated loads from stacking duplicate rows.
            categoryViews.removeAllViews();

            int padding = ViewHelp.getPX(getActivity(), R.dimen.dp6px);
            categoryViews.setPadding(padding, 0, padding, padding);
            categoryViews.setBackgroundColor(Color.parseColor("#f1f1f1"));
            categoryViews.setOrientation(LinearLayout.VERTICAL);

            for (StoreHomeGcategoryTo.GcategoryGroup gg : mStoreHomeGcategoryTo.gcategoryNews) {
                // Groups with no images add no row at all.
                if (CollectionHelp.isEmpty(gg.gcategorys))
                    continue;
                LinearLayout lg = new LinearLayout(getActivity());
                lg.setOrientation(LinearLayout.HORIZONTAL);
                ImageView img1;

                // Each row gets only a top padding, which spaces the rows apart; categoryViews
                // adds the bottom padding after the last row.
                lg.setPadding(0, padding, 0, 0);

                if (gg.type == 1) {
                    // Type 1 is a single full-width banner. Example: a width of 1080 px and a
                    // padding of 18 give w_item 1044 and h_item (int)(1044 × 0.30985915…) = 323.
                    int w_item = getResources().getDisplayMetrics().widthPixels - (padding) * 2;
                    int h_item = (int) (w_item * 0.30985915492957744);
                    img1 = new ImageView(getActivity());
                    img1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_item));
                    img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The loader is sized by the larger side, so the image is requested at the
                    // banner's width.
                    UIConfige.createImageViewLoadHelp(getActivity(), Math.max(w_item, h_item), holdCycleHelp()).setImage(img1, gg.gcategorys[0].image);
                    lg.addView(img1);

                    // The tag carries the category into onClick; type 1 reads index 0 without
                    // checking the length, since empty groups were skipped above.
                    img1.setTag(gg.gcategorys[0]);
                    img1.setClickable(true);
                    img1.setOnClickListener(this);
                } else if (gg.type == 2 || gg.type == 3) {
                    // Type 2 lays out two images and type 3 lays out three; the subtracted gaps
                    // differ. Example: a width of 1080 px and a padding of 18 give w_item
                    // (1080−54)/3 = 342 and h_item 321 for type 2, and (1080−72)/3 = 336 and
                    // h_item 315 for type 3.
                    int w_item = (getResources().getDisplayMetrics().widthPixels - padding * (gg.type == 2 ? 3 : 4)) / 3;
                    int h_item = (int) (w_item * 0.9401709401709402);
                    img1 = new ImageView(getActivity());
                    img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_item);
                    img1.setLayoutParams(ll);
                    ll.rightMargin = padding;
                    // Type 2 keeps weight 0.5 on the first image, while type 3 resets it to 1
                    // below so all three images share the same weight.
                    ll.weight = 0.5F;
                    // The length check leaves a slot untagged when the group has fewer images, and
                    // onClick ignores such slots.
                    if (gg.gcategorys.length > 0)
                        img1.setTag(gg.gcategorys[0]);
                    img1.setClickable(true);
                    img1.setOnClickListener(this);
                    lg.addView(img1);
                    if (gg.type == 3) {
                        ll.weight = 1;

                        // a missing image is left blank
                        try {
                            UIConfige.createImageViewLoadHelp(getActivity(), Math.max(w_item, h_item), holdCycleHelp()).setImage(img1, gg.gcategorys[0].image);
                        } catch (Exception e) {
                        }


                        // This middle image exists only for type 3 and takes index 1.
                        ImageView img11 = new ImageView(getActivity());
                        img11.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_item);
                        img11.setLayoutParams(ll1);
                        ll1.weight = 1;
                        ll1.rightMargin = padding;
                        lg.addView(img11);
                        if (gg.gcategorys.length > 1)
                            img11.setTag(gg.gcategorys[1]);
                        img11.setClickable(true);
                        img11.setOnClickListener(this);

                        try {
                            UIConfige.createImageViewLoadHelp(getActivity(), Math.max(w_item, h_item), holdCycleHelp()).setImage(img11, gg.gcategorys[1].image);
                        } catch (Exception e) {
                        }

                    } else {
                        try {
                            // In type 2 the first image's loader is sized at twice the item width.
                            UIConfige.createImageViewLoadHelp(getActivity(), Math.max(w_item * 2, h_item), holdCycleHelp()).setImage(img1, gg.gcategorys[0].image);
                        } catch (Exception e) {
                        }

                    }

                    // The last image takes the next unused index: 2 after type 3's two images, or
                    // 1 after type 2's one image.
                    int i = gg.type == 3 ? 2 : 1;

                    ImageView img11 = new ImageView(getActivity());
                    img11.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_item);
                    img11.setLayoutParams(ll1);
                    // The last image has no right margin, so the row ends at categoryViews' own
                    // padding.
                    ll1.weight = 1;
                    lg.addView(img11);
                    if (gg.gcategorys.length > i)
                        img11.setTag(gg.gcategorys[i]);
                    img11.setClickable(true);
                    img11.setOnClickListener(this);

                    try {
                        UIConfige.createImageViewLoadHelp(getActivity(), Math.max(w_item, h_item), holdCycleHelp()).setImage(img11, gg.gcategorys[i].image);
                    } catch (Exception e) {
                    }
                }
                categoryViews.addView(lg);
            }

            // Only coupons whose isOver returns false are passed to the strip; the array is sized
            // from the filtered list.
            List<CouponPreTo> cs = new ArrayList<>();

            for (CouponPreTo couponPreTo : mStoreHomeGcategoryTo.coupons) {
                if (!couponPreTo.isOver())
                    cs.add(couponPreTo);
            }
            mCouponsView.binData(cs.toArray(new CouponPreTo[cs.size()]));
            // Passing the activities resets the notices rotation to its first entry.
            mNo.binData(mStoreHomeGcategoryTo.actitys);

        }

        @Override
        public void onClick(View v) {
            // Every clickable image row slot uses this handler, and the tag holds its
            // GcategoryImg.
            StoreHomeGcategoryTo.GcategoryImg o = (StoreHomeGcategoryTo.GcategoryImg) v.getTag();
            // image slots without a category have no tag
            if (o == null)
                return;
            // The category id is passed on to the shared navigation method.
            onGoStoreGoodsActivity(o.cate_id);
        }

        /**
         * Serves the topic grid from mStoreHomeGcategoryTo.topics, reading it live, so
         * notifyDataSetChanged is enough after a new result is stored.
         */
        private class CategoryTopAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
            /**
             * Created lazily on the first getView call and then reused for every cell, so all
             * icons share one loader at the dp80px size with the same error image.
             */
            private ImageViewLoadHelp iconImageViewLoadHelp;

            private CategoryTopAdapter() {
                gv_categoryTop.setOnItemClickListener(this);
            }

            @Override
            public int getCount() {
                // Returns 0 until a result arrives, which also keeps getView from reading a null
                // result.
                return mStoreHomeGcategoryTo == null ? 0 : CollectionHelp.getSize(mStoreHomeGcategoryTo.topics);
            }

            @Override
            public Object getItem(int position) {
                // Items are not served here; getView tags each cell with its CategoryTop, and
                // onItemClick reads that tag instead.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_home_category_top, parent, false);
                }
                if (iconImageViewLoadHelp == null) {
                    iconImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp80px), holdCycleHelp());
                    iconImageViewLoadHelp.setErrorImg(R.drawable.bg_corners_9000_12);
                }


                HomeTo.CategoryTop ct = mStoreHomeGcategoryTo.topics.get(position);

                iconImageViewLoadHelp.setImage((ImageView) convertView.findViewById(R.id.img), ct.pic);

                ((TextView) convertView.findViewById(R.id.tv_title)).setText(ct.name);
                // The cell carries its topic in the tag, so a recycled view always points to the
                // topic it last showed.
                convertView.setTag(ct);
                return convertView;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeTo.CategoryTop o = (HomeTo.CategoryTop) view.getTag();
                // Opens the topic's goods with the store name from the current result; the click
                // cannot happen before a result exists, because the grid is empty until then.
                ActivityRequest.goTopicGoodsActivity(getActivity(), storeId, o.topic_id, mStoreHomeGcategoryTo.store.store_name, "", false);

            }
        }


    }

    //首页顶部通告栏
    public static class StoreNoticesView extends BaseView implements Runnable, CycleHelp.PauseResumeAble, View.OnClickListener {
        /**
         * Shows the current activity title and switches text on each rotation tick.
         */
        private TextSwitcherView mAutoTextView;
        private LinearLayout contentView;
        /**
         * Activities to rotate through; null or empty hides the bar's content.
         */
        private StoreHomeGcategoryTo.Actity[] actitys;
        /**
         * Tick counter used modulo the array length. Example: with 3 activities, count 4 shows
         * index 1.
         */
        int count = 0;
        /**
         * The activity on screen, which the bar's click opens.
         */
        private StoreHomeGcategoryTo.Actity curActity;

        public StoreNoticesView(Context context, final CycleHelp ch) {
            super(context);

            // The whole FrameLayout root is the click target, so a tap anywhere on the bar opens
            // the activity on screen.
            mView = new FrameLayout(getContext());
            mView.setClickable(true);
            mView.setOnClickListener(this);

            contentView = new LinearLayout(getContext());
            ((ViewGroup) mView).addView(contentView);
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            int _22px = ViewHelp.getPX(getContext(), R.dimen.dp22px);

            contentView.setBackgroundResource(R.drawable.sl_bg_line_white_bottom);
            contentView.setPadding(_22px, _22px, _22px, _22px);

            ImageView img_icon = new ImageView(getContext());
            img_icon.setImageResource(R.drawable.ic_notices_store);
            contentView.addView(img_icon);


            mAutoTextView = new TextSwitcherView(getContext()) {
                @Override
                public View makeView() {
                    TextView t = (TextView) super.makeView();
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelp.getPX(getContext(), R.dimen.sp30px));
                    t.setGravity(Gravity.CENTER_VERTICAL);
                    return t;
                }
            };
            mAutoTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
            ((LinearLayout.LayoutParams) mAutoTextView.getLayoutParams()).weight = 1;
            ((LinearLayout.LayoutParams) mAutoTextView.getLayoutParams()).rightMargin = _22px;
            ((LinearLayout.LayoutParams) mAutoTextView.getLayoutParams()).leftMargin = _22px;
            contentView.addView(mAutoTextView);


            ImageView img_more = new ImageView(getContext());
            img_more.setImageResource(R.drawable.ic_more);
            contentView.addView(img_more);


            // Joining the CycleHelp lets it call onPause and onResume, which stop and start the
            // two-second rotation.
            ch.joinManage(StoreNoticesView.this);

            // Starts hidden until real data is bound.
            binData(null);

        }

        /**
         * Shows the next title, then posts itself again 2000 ms later; the repost happens even
         * when the list is empty, so the loop keeps running and picks up data bound later.
         */
        @Override
        public void run() {
            if (!CollectionHelp.isEmpty(actitys)) {
                show(actitys[count % actitys.length]);
                count++;
            }
            mAutoTextView.postDelayed(this, 2000);
        }


        @Override
        public void onPause() {
            // Only this rotation's tick is removed; other work posted to the window stays.
            mAutoTextView.removeCallbacks(this);
        }

        @Override
        public void onResume() {
            // Any pending tick is removed before starting again, so repeated resumes never run two
            // rotation chains at once.
            mAutoTextView.removeCallbacks(this);
            run();
        }


        public void binData(StoreHomeGcategoryTo.Actity[] actitys) {

            // The content row is hidden for null or empty input; the clickable root frame stays in
            // place.
            contentView.setVisibility(CollectionHelp.isEmpty(actitys) ? View.GONE : View.VISIBLE);
            // Resetting count makes the rotation start from the first entry of the new array.
            count = 0;
            this.actitys = actitys;
            if (!CollectionHelp.isEmpty(actitys)) {
                show(actitys[0]);
            }
        }

        /**
         * Records the entry shown so a click opens the same activity.
         */
        private void show(StoreHomeGcategoryTo.Actity ac) {
            curActity = ac;
            mAutoTextView.setText(curActity.title);
        }



        @Override
        public void onClick(View v) {
            // Without a shown activity, for example before any data is bound, a tap does nothing.
            if (curActity != null)
                ActivityRequest.goActityDetailActivity(getContext(), curActity.id);
        }
    }


}
