/*
 * Null-tolerant helpers for size, emptiness and conversion of collections and arrays.
 */
package com.fendabex.comlib.help;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** 集合、数组工具（null 视为空） */
public class CollectionHelp {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static int getSize(Collection<?> c) {
		return c == null ? 0 : c.size();
	}

	public static int getSize(Object[] a) {
		return a == null ? 0 : a.length;
	}

	/** 把数组加到 out 后返回 out */
	public static <T> List<T> toList(T[] a, List<T> out) {
		// A null array leaves out unchanged.
		if (a != null)
			Collections.addAll(out, a);
		return out;
	}

	public static int[] toArrayInt(List<Integer> l) {
		// A null list gives an empty array. A null element throws on unboxing.
		int[] r = new int[getSize(l)];
		for (int i = 0; i < r.length; i++)
			r[i] = l.get(i);
		return r;
	}

	public static float[] toArrayFloat(List<Float> l) {
		float[] r = new float[getSize(l)];
		for (int i = 0; i < r.length; i++)
			r[i] = l.get(i);
		return r;
	}
}
