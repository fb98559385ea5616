/*
 * A ValueKey with a long id and a name, plus a checked flag that starts false and changes only
 * through setIsChoice.
 */
package com.fendabex.comlib.o;

/** 可勾选的选项 */
public class ChoiceItem implements ValueKey {
	private long id;
	private String name;
	private String value;
	private boolean isChoice;

	public ChoiceItem(long id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	@Override
	public Object getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean getIsChoice() {
		return isChoice;
	}

	public void setIsChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}
}
