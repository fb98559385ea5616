/*
 * Request item that pairs an uploaded image id with its label id, sent through Gson as img_id and
 * tag_id.
 */
package com.yd.kj.ebuy_u.po;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.FileEntity;

import java.util.List;

public class ImgTagPo {
	
	public ImgTagPo() {}
	
	public ImgTagPo(String img_id,String tag_id){
		this.img_id=img_id;
		this.tag_id=tag_id;
	}
	@SerializedName("img_id")
	public String img_id;
	@SerializedName("tag_id")
	public String tag_id;
	
	/**
	 * Builds one pair per file, in list order, from imageId and the label entity's ID as a string.
	 * A null list gives null, and an empty list gives an empty array.
	 */
	public static ImgTagPo[] gets(List<FileEntity> imags){
		ImgTagPo[] imagesID=null;
		if(imags!=null){
			imagesID = new ImgTagPo[imags.size()];
			for (int i = 0; i < imagesID.length; i++) {
				FileEntity image = imags.get(i);
				imagesID[i] = new ImgTagPo(image.imageId, image.labelEntity
						.getID().toString());
			}
		}
		return imagesID; 
	}
}
