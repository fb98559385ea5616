/*
 * Supplies list rows for a list of HomeTo.Store entries, one HoldView per row. The adapter reports
 * the list's size and items and builds a fresh HoldView for each requested row. Each view then
 * gets its store through binData, which fills the texts, rating and flag icons and decides which
 * parts of the row show. The three flag drawables are prepared once in the constructor and shared
 * by every row.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.si.ExtendsApp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.HomeTo;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseHoldAdapter {
    private Activity activity;
    /**
     * The constructor replaces this with the caller's own list, so getCount and getItem always
     * read the list that was passed in.
     */
    private List<HomeTo.Store> resoulist = new ArrayList();
    private ImageViewLoadHelp mImageViewLoadHelp;

    public Activity getActivity() {
        return activity;
    }

    /**
     * These icons are shared by all rows and are loaded with bounds already set, because
     * TextView.setCompoundDrawables draws each drawable at its own bounds and shows nothing
     * without them.
     */
    Drawable ic_has_medicare_flage;
    Drawable ic_has_bill_flage;
    Drawable ic_has_coupon_flage;

    public StoreAdapter(CycleHelp ch, Activity activity, List<HomeTo.Store> resoulist, ImageViewLoadHelp mImageViewLoadHelp) {
        super(ch);
        this.activity = activity;
        this.resoulist = resoulist;
        this.mImageViewLoadHelp = mImageViewLoadHelp;

        ic_has_medicare_flage = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_has_medicare_flage);
        ic_has_bill_flage = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_has_bill_flage);
        ic_has_coupon_flage = ViewHelp.getDrawableBounds(getActivity(), R.drawable.ic_has_coupon_flage);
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
        // Position, convertView and parent are not used; every call builds a new row view inflated
        // from item_store.
        return new HoldView(getActivity());
    }

    private class HoldView extends LinearLayout implements View.OnClickListener, IHoldView {
        private ImageView img_head;
        private ImageView img_flage;
        private ImageView img_flage_post;
        private TextView tv_name;
        private TextView tv_price_base;
        private RatingBar ratingBar1;
        private TextView tv_num;
        private TextView tv_price_post;
        private TextView tv_date;
        private TextView tv_flage;
        private TextView tv_flage1;
        private View view_foot;

        private TextView tv_price_post_flage;
        private TextView tv_price_base_flage;

        public HoldView(Context context) {
            super(context);
            // Inflates item_store into this LinearLayout itself, so the row's child views become
            // descendants that the findViewById calls below can reach.
            getActivity().getLayoutInflater().inflate(R.layout.item_store, this);
            this.setOrientation(LinearLayout.HORIZONTAL);
            img_head = (ImageView) findViewById(R.id.img_head);
            img_flage = (ImageView) findViewById(R.id.img_flage);
            img_flage_post = (ImageView) findViewById(R.id.img_flage_post);
            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_price_base = (TextView) findViewById(R.id.tv_price_base);
            ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
            tv_num = (TextView) findViewById(R.id.tv_num);
            tv_price_post = (TextView) findViewById(R.id.tv_price_post);
            tv_date = (TextView) findViewById(R.id.tv_date);
            tv_flage = (TextView) findViewById(R.id.tv_flage);
            tv_flage1 = (TextView) findViewById(R.id.tv_flage1);

            tv_price_post_flage = (TextView) findViewById(R.id.tv_price_post_flage);
            tv_price_base_flage = (TextView) findViewById(R.id.tv_price_base_flage);

        }

        @Override
        public Object binData(Object obj_bin, int index, boolean isonPause) {
            HomeTo.Store o = (HomeTo.Store) obj_bin;
            setTag(o);
            // While paused, the avatar is cleared instead of being loaded from o.avatar.
            if (isonPause)
                img_head.setImageDrawable(null);
            else
                mImageViewLoadHelp.setImage(img_head, o.avatar);
            tv_name.setText(o.store_name);
            // The leading empty string makes the whole expression string concatenation, so the
            // currency sign is joined to the value as text; for mix_payed 20 the text is ￥20.
            tv_price_base.setText("" + '￥' + o.mix_payed);
            ratingBar1.setProgress(o.praise_rate);
            tv_num.setText("(" + o.saled_num + ")");
            tv_price_post.setText("" + '￥' + o.pack_payed);
            tv_date.setText(o.distanceTips);

            // A flag left false keeps its slot null, so that side of the text view carries no
            // icon. tv_flage holds medicare on the left and bill on the right, and tv_flage1 holds
            // coupon on the left.
            Drawable left = null;
            Drawable right = null;
            Drawable left1 = null;
            if (o.has_medicare) {
                left = ic_has_medicare_flage;
            }
            if (o.has_bill) {
                right = ic_has_bill_flage;
            }
            if (o.has_coupon) {
                left1 = ic_has_coupon_flage;
            }
            tv_flage.setCompoundDrawables(left, null, right, null);
            tv_flage1.setCompoundDrawables(left1, null, null, null);

            // Non-league stores hide the rating block, including the rating bar's parent
            // container, along with the sales count, both prices with their labels and both flag
            // rows.
            if (o.isLeague()) {
                ((View) ratingBar1.getParent()).setVisibility(View.VISIBLE);
                ratingBar1.setVisibility(View.VISIBLE);
                tv_num.setVisibility(View.VISIBLE);
                tv_price_post.setVisibility(View.VISIBLE);
                tv_price_base.setVisibility(View.VISIBLE);
                tv_price_post_flage.setVisibility(View.VISIBLE);
                tv_price_base_flage.setVisibility(View.VISIBLE);
                tv_flage.setVisibility(View.VISIBLE);
                tv_flage1.setVisibility(View.VISIBLE);
            } else {
                ((View) ratingBar1.getParent()).setVisibility(View.GONE);
                ratingBar1.setVisibility(View.GONE);
                tv_num.setVisibility(View.GONE);
                tv_price_post.setVisibility(View.GONE);
                tv_price_base.setVisibility(View.GONE);
                tv_price_post_flage.setVisibility(View.GONE);
                tv_price_base_flage.setVisibility(View.GONE);
                tv_flage.setVisibility(View.GONE);
                tv_flage1.setVisibility(View.GONE);
            }

            FXBM.D();
            // A non-league store gets the not-joined badge, a league store that is not open gets
            // the closing badge, and an open league store gets none.
            if (!o.isLeague()) {
                img_flage.setImageResource(R.drawable.ic_store_notjoin);
            } else if (!o.isOpen()) {
                img_flage.setImageResource(R.drawable.ic_store_closing);
            } else {
                img_flage.setImageDrawable(null);
            }

            // Cleared first so the getDrawable check below sees null unless one of the branches
            // set an icon.
            img_flage_post.setImageDrawable(null);
            if (o.isLeague()) {
                if (!o.isPostable()) {
                    img_flage_post.setImageResource(R.drawable.ic_self_post);
                }
            } else {
                img_flage_post.setImageResource(R.drawable.ic_self_buy);
            }
            // Runs after the league block and overrides its price visibility: prices show only
            // when no delivery badge was set. A postable league store shows prices. A league store
            // that is not postable (self_post icon) hides them, and so does any non-league store
            // (self_buy icon).
            if (img_flage_post.getDrawable() == null) {
                tv_price_post.setVisibility(View.VISIBLE);
                tv_price_base.setVisibility(View.VISIBLE);
                tv_price_post_flage.setVisibility(View.VISIBLE);
                tv_price_base_flage.setVisibility(View.VISIBLE);
            } else {
                tv_price_post.setVisibility(View.GONE);
                tv_price_base.setVisibility(View.GONE);
                tv_price_post_flage.setVisibility(View.GONE);
                tv_price_base_flage.setVisibility(View.GONE);
            }


            return null;
        }

        @Override
        public void onClick(View v) {
            if (v == view_foot) {
                HomeTo.Store o = (HomeTo.Store) v.getTag();
                // Opens a map for the address of the store kept in the clicked view's tag.
                ExtendsApp.startMap(getActivity(), o.address);
            }
        }
    }


}
