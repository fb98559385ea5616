/*
 * Binds a list of ArticleData items to inflated article rows, one HoldView per row created through
 * the base holder adapter. setListData swaps the list and refreshes, getCount and getItem read it,
 * and one shared ImageViewLoadHelp loads each row's picture until destroy releases it.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.yd.kj.ebuy_u.R;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends BaseHoldAdapter {
    private Context context;
    private ImageViewLoadHelp mImageViewLoadHelp;
    private List<ArticleData> ls;

    public ArticlesAdapter(Context context, CycleHelp ch) {
        super(ch);
        this.context = context;
        // The loader is built once with the dp120px size and shared by all rows.
        mImageViewLoadHelp = new ImageViewLoadHelp(context, context.getResources()
                .getDimensionPixelSize(R.dimen.dp120px));
    }

    public ArticlesAdapter setListData(ArrayList<?> ls) {
        // Unchecked cast: elements must implement ArticleData, otherwise the mismatch only
        // surfaces when a row is bound.
        this.ls = (List<ArticlesAdapter.ArticleData>) ls;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return CollectionHelp.getSize(ls);
    }

    @Override
    public Object getItem(int position) {
        return ls.get(position);
    }


    @Override
    public IHoldView<ArticlesAdapter.ArticleData> createHoldView(int position, View convertView, ViewGroup parent) {
        return new HoldView(context);
    }

    public void destroy() {
        // Releases the shared image loader; call it once the list is no longer shown.
        if (mImageViewLoadHelp != null)
            mImageViewLoadHelp.destroy();
    }

    public interface ArticleData {
         String getId();

        String getImager();

        String getTitle();

        String getContent();

        String getDate();

         String getViews();
    }

    private class HoldView extends RelativeLayout implements IHoldView<ArticlesAdapter.ArticleData> {
        private TextView tv_title, tv_content, tv_date, tv_price;
        private ImageView img_head;

        public HoldView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_articles, this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_content = (TextView) findViewById(R.id.tv_content);
            tv_date = (TextView) findViewById(R.id.tv_date);
            tv_price = (TextView) findViewById(R.id.tv_price);
            img_head = (ImageView) findViewById(R.id.img_head);
        }

        @Override
        public Object binData(ArticlesAdapter.ArticleData o, int i, boolean isonPause) {
            // The tag is set even when paused, so the view always refers to its current item.
            setTag(o);
            if (isonPause) {
                // While paused only the picture is cleared; the texts keep what the row showed
                // before, and null is returned.
                img_head.setImageDrawable(null);
                return null;
            }
            tv_title.setText(o.getTitle());
            tv_content.setText(o.getContent());
            tv_date.setText(o.getDate());
            // The price field displays the view count.
            tv_price.setText(o.getViews());
            mImageViewLoadHelp.setImage(img_head, o.getImager());
            return this;
        }
    }
}
