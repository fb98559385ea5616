/*
 * Shows a two-column category picker: the left list holds the top categories and the right list
 * holds the children of the chosen top category. The constructor works out the selected parent id
 * and child id from the starting category, and initView then fills both lists from them. Tapping a
 * left row with zero or one child reports a category at once through the callback. A left row with
 * more children fills the right list instead. The fields selectPId and selectId are shared with
 * both adapters, which use them to colour the highlighted rows.
 */
package com.yd.kj.ebuy_u.ui.store;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.ui.BaseView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.ui.common.ValueKeyAdapter;

import java.util.List;

@Deprecated
public class GoodsGcategorySelectView extends BaseView implements AdapterView.OnItemClickListener,View.OnClickListener{

    private List<StoreAllGoodTo.Gcategory> topGcategory;

    public GoodsGcategorySelectView(Context context,List<StoreAllGoodTo.Gcategory> topGcategory,StoreAllGoodTo.Gcategory selectGcategory, GoodsGcategorySelectViewBC mGoodsGcategorySelectViewBC) {
        super(context);
        // A category with a parent gives the parent's id and its own id. A top-level category has
        // no parent, so its own id becomes the parent id and getSelfToSelfChildID supplies the
        // child id. With a null category both ids stay null and nothing is highlighted.
        if(selectGcategory!=null){
            selectPId=selectGcategory.parent!=null?selectGcategory.parent.cate_id:null;
            selectId=selectGcategory.cate_id;
            if(selectPId==null){
                selectPId=selectId;
                selectId=selectGcategory.getSelfToSelfChildID();
            }
        }
        // These assignments must come before initView, which reads topGcategory and selectPId.
        this.topGcategory=topGcategory;
        this.mGoodsGcategorySelectViewBC=mGoodsGcategorySelectViewBC;
        mView=LayoutInflater.from(getContext()).inflate(R.layout.view_goods_gcategory_select,null,false);
        initView();
    }

    public void initView(){
        getView().setOnClickListener(this);

        mProvinceListView=(ListView)findViewById(R.id.list);
        mCityListView=(ListView)findViewById(R.id.list1);
        mProvinceListView.setAdapter(mProvinceAdapter=new ProvinceAdapter(getContext()));
        mCityListView.setAdapter(this.mCityAdapter=new CityAdapter(getContext()));
        mProvinceListView.setOnItemClickListener(this);
        mCityListView.setOnItemClickListener(this);

        mProvinceAdapter.notifyDataSetChanged(topGcategory);

        // Only the first top category whose id equals selectPId has its children shown; if none
        // matches, the right list stays empty.
        for (StoreAllGoodTo.Gcategory gcategory : topGcategory) {
            if(gcategory.cate_id.equals(selectPId)){
                mCityAdapter.notifyDataSetChanged(gcategory.childs);
                break;
            }
        }
    }


    private ValueKeyAdapter mProvinceAdapter;
    private ValueKeyAdapter mCityAdapter;
    private String selectPId;
    private String selectId;



    private ListView mProvinceListView;
    private ListView mCityListView;

    private GoodsGcategorySelectViewBC mGoodsGcategorySelectViewBC;
    /**
     * Callbacks for the host: onGcategorySelect receives the chosen category and onClose is
     * reached only through close().
     */
    public interface GoodsGcategorySelectViewBC{
        void onGcategorySelect(GoodsGcategorySelectView mView, StoreAllGoodTo.Gcategory gcategory);
        void onClose(GoodsGcategorySelectView mView);
    }

    public void close(){
        if(mGoodsGcategorySelectViewBC!=null){
            mGoodsGcategorySelectViewBC.onClose(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The category comes from the tapped row's tag, not from the position, and is read the
        // same way for both lists.
        StoreAllGoodTo.Gcategory g= (StoreAllGoodTo.Gcategory)view.getTag();
        if(parent==mProvinceListView){
            // Only the parent id changes here; selectId keeps its old value, so a child row is
            // highlighted only if it matches the earlier child id.
            selectPId=(String)g.getID();
            int cs= CollectionHelp.getSize(g.childs);
            // For example, a category with no children is reported itself, one with a single child
            // reports that child without showing the right list, and one with three children fills
            // the right list.
            if(cs==0){
                if(mGoodsGcategorySelectViewBC!=null)mGoodsGcategorySelectViewBC.onGcategorySelect(this,g);
            } else if(cs==1){
                if(mGoodsGcategorySelectViewBC!=null)mGoodsGcategorySelectViewBC.onGcategorySelect(this,g.childs.get(0));
            } else {
                mCityAdapter.notifyDataSetChanged(g.childs);
                // Redraws the left list so the colour follows the new selectPId.
                mProvinceAdapter.notifyDataSetChanged();
            }
        } else {
            if(mGoodsGcategorySelectViewBC!=null)mGoodsGcategorySelectViewBC.onGcategorySelect(this,g);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the root view itself close the picker; rows in the lists are handled by
        // onItemClick.
        if(getView()==v){
            close();
        }
    }






    /**
     * Left-list adapter: a row whose id equals selectPId gets the selected text colour and every
     * other row gets the normal colour.
     */
    private class ProvinceAdapter extends ValueKeyAdapter{

        private int selectBackground;
        private int normalTextColor=-1;
        private int selectedTextColor;

        public ProvinceAdapter(Context context) {
            super(context);
            normalTextColor=GoodsGcategorySelectView.this.getContext().getResources().getColor(R.color._535353);
            selectedTextColor=GoodsGcategorySelectView.this.getContext().getResources().getColor(R.color.base_color);
            selectBackground=GoodsGcategorySelectView.this.getContext().getResources().getColor(R.color._f6f6f6);
        }

        @Override
        public void onGetView(int position, TextView textView, ViewGroup parent, ValueKey item) {
            super.onGetView(position, textView, parent, item);

            if(selectPId!=null&&selectPId.equals(item.getID())){
                textView.setTextColor(selectedTextColor);
            } else {
                textView.setTextColor(normalTextColor);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= super.getView(position, convertView, parent);
            // The background is set only on newly created rows; recycled rows keep the colour they
            // already have.
            if(convertView==null)view.setBackgroundColor(selectBackground);
            return view;
        }
    }


    private class CityAdapter extends ValueKeyAdapter{

        private int selectBackground;
        private int normalTextColor=-1;
        private int selectedTextColor;

        public CityAdapter(Context context) {
            super(context);
            normalTextColor=GoodsGcategorySelectView.this.getContext().getResources().getColor(R.color._535353);
            selectedTextColor=GoodsGcategorySelectView.this.getContext().getResources().getColor(R.color.base_color);
            selectBackground=Color.WHITE;
        }

        @Override
        public void onGetView(int position, TextView textView, ViewGroup parent, ValueKey item) {
            super.onGetView(position, textView, parent, item);

            StoreAllGoodTo.Gcategory o= (StoreAllGoodTo.Gcategory)item;
            // A child row is highlighted only when its p_id matches selectPId and its own id
            // matches selectId, so a matching id under another parent stays normal.
            if(selectPId!=null&&selectPId.equals(o.p_id)&&selectId!=null&&selectId.equals(item.getID())){
                textView.setTextColor(selectedTextColor);
            } else {
                textView.setTextColor(normalTextColor);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view= super.getView(position, convertView, parent);
            if(convertView==null)view.setBackgroundColor(selectBackground);
            return view;
        }
    }

}
