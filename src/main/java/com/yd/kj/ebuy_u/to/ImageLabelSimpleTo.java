/*
 * Holds one image label from the server (id, tag type, name, description), mapped by Gson, and
 * caches an array of them in a file under the class name plus "s". A static flag set by save gates
 * get: until save has run in this process, get returns null without reading the cache.
 * toFileLabelEntity copies tag_id, tag_name and tag_tips into a FileLabelEntity.
 */
package com.yd.kj.ebuy_u.to;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.help.CacheFileHelp;

import java.io.Serializable;

/***
 * 只包含lable的基本信息，不包含具体图片信息
 * 
 * 
 */
public class ImageLabelSimpleTo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 标签id */
    @SerializedName(value = "id")
    public String img_id;
    /** 标签类型id */
    @SerializedName(value = "tag_id")
    public int tag_id;
    /** 标签名 */
    @SerializedName(value = "tag_name")
    public String tag_name;
    /** 标签描述 */
    @SerializedName(value = "tag_desc")
    public String tag_tips;

    /**
     * Process-wide and never reset here; it records only that save was called, not that
     * CacheFileHelp.save returned true.
     */
    static private boolean isLoad = false;

    /** 只用于启动加载完服务器标签信息后进行序列化存入缓存 */
    public static boolean save(Context context, ImageLabelSimpleTo[] obj) {
        isLoad = true;
        return CacheFileHelp.save(context, ImageLabelSimpleTo.class.getName() + "s", obj);
    }

    public static boolean isLoadForLuanch() {
        return isLoad;
    }

    /**
     * 只用于程序完成luanch加载，得到的数据不保证最新
     * 
     * @see #save(Context, ImageLabelSimpleTo[])
     */
    public static ImageLabelSimpleTo[] get(Context context) {
        return isLoad ? (ImageLabelSimpleTo[]) CacheFileHelp.get(context, ImageLabelSimpleTo.class.getName() + "s",
                ImageLabelSimpleTo[].class) : null;
    }

    public FileLabelEntity toFileLabelEntity() {
        return new FileLabelEntity(tag_id, tag_name, tag_tips);
    }
}
