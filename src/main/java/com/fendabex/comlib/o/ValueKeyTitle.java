/*
 * A ValueKey with a String id, filled only by Gson; getName returns the title field.
 */
package com.fendabex.comlib.o;

import com.google.gson.annotations.SerializedName;

/** 相关文章，JSON：{"id":string,"title":string} */
public class ValueKeyTitle implements ValueKey {
	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;

	@Override
	public Object getID() {
		return id;
	}

	@Override
	public String getName() {
		return title;
	}
}
