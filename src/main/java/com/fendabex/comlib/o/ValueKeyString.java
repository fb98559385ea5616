/*
 * A ValueKey whose id is a String and which code builds directly; name stays publicly writable.
 */
package com.fendabex.comlib.o;

public class ValueKeyString implements ValueKey {
	private String id;
	public String name;

	public ValueKeyString(String id, String name) {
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
