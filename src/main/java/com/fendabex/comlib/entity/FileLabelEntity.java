/*
 * An image label with a boxed id, a name and tips, exposed through ValueKey.
 */
package com.fendabex.comlib.entity;

import com.fendabex.comlib.o.ValueKey;

import java.io.Serializable;

/** 图片标签 */
public class FileLabelEntity implements ValueKey, Serializable {
	private Long id;
	private String name;
	private String tips;

	public FileLabelEntity(int id, String name, String tips) {
		// The int is widened to long, so the id here is never null.
		this.id = (long) id;
		this.name = name;
		this.tips = tips;
	}

	@Override
	public Object getID() {
		return id;
	}

	public long getIDLong() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getTips() {
		return tips;
	}

	/**
	 * Copies the fields in place, so anything holding this object sees the new values.
	 */
	public void set(FileLabelEntity other) {
		id = other.id;
		name = other.name;
		tips = other.tips;
	}
}
