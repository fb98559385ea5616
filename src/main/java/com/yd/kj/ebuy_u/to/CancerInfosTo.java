/*
 * Gson payload for an article list page: article summaries plus an array of banners, each left
 * null when its key is absent.
 */
package com.yd.kj.ebuy_u.to;

import com.google.gson.annotations.SerializedName;
import com.yd.kj.ebuy_u.entity.BannerEntity;
import com.yd.kj.ebuy_u.entity.CancerArticleSimpleEntity;

import java.util.List;

public class CancerInfosTo {
	@SerializedName("list")
	public List<CancerArticleSimpleEntity> list;
	
	@SerializedName("banner")
	public BannerEntity[] banner;  
}
