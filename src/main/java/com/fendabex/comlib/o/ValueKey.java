/*
 * Common contract for items that pair an id with a display name.
 */
package com.fendabex.comlib.o;

/** id 与显示名 */
public interface ValueKey {
	Object getID();

	String getName();
}
