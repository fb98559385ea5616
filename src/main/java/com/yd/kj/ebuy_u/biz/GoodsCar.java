package com.yd.kj.ebuy_u.biz;

import com.yd.kj.ebuy_u.to.StoreAllGoodTo;
import com.yd.kj.ebuy_u.to.StoreAllGoodTo.Good;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsCar
{
	private Map<String, Good> selectGoods;
	private static GoodsCar mGoodsCar;
	private GoodsCar(){}
	public static GoodsCar getInstance(String StoreId){
		if(mGoodsCar==null){
			mGoodsCar=new GoodsCar();
		}
		return mGoodsCar;
	}
	public void clear(){
		if(selectGoods!=null){
			selectGoods.clear();
		}
		mGoodsCar=null;
	}
	private Map<String, Good> holdselectGoods()
	{
		if (selectGoods == null)
			selectGoods = new HashMap<String, Good>();
		return selectGoods;
	}
	public void upGoodsInfo(List<StoreAllGoodTo.Good> newList){
		Good oldg;
		Map<String, Good> selectGoods = holdselectGoods();
		if(newList!=null)
			for (Good g : newList)
			{
				if(g!=null){
					oldg=selectGoods.get(g.goods_id);
					if(oldg!=null){
						g.selectNum=oldg.selectNum;
						selectGoods.put(g.goods_id, g);
					}
				}
			}
	}
	public float getPriceAll(){
		int gdNum=0;
		float allPrice=0;
		for(Good gd:values().values()){
			if((gdNum= gd.selectNum)>0)
				allPrice+=(gdNum*gd.price);
		}
		return allPrice;
	}
	public int getNumAll(){
		int allNum=0;
		int gdNum=0;
		for(Good gd:values().values()){
			if((gdNum= gd.selectNum)>0)
				allNum+=gdNum;
		}
		return allNum;
	}
	public boolean isEmpty(){
		return selectGoods==null||selectGoods.isEmpty();
	}
	public Map<String, Good> values(){
		return holdselectGoods();
	}
	public void put( Good g)
	{
		holdselectGoods().put(g.goods_id, g);
	}

	public void remove( Good g)
	{
		holdselectGoods().remove(g.goods_id);
	}
}
