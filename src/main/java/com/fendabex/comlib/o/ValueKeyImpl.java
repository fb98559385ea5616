/*
 * A ValueKey with a long id that Gson fills from JSON; getID returns the id boxed as a Long.
 */
package com.fendabex.comlib.o;

import com.google.gson.annotations.SerializedName;

/** JSON：{"id":long,"name":string} */
public class ValueKeyImpl implements ValueKey {
	@SerializedName("id")
	private long id;
	@SerializedName("name")
	private String name;

	/**
	 * No-argument constructor that lets Gson create the object before it sets the fields.
	 */
	public ValueKeyImpl() {
	}

	public ValueKeyImpl(long id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public Object getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
