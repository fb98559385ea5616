/*
 * Generic callback that takes a P and returns an R.
 */
package com.fendabex.comlib.help;

/** 带参数与返回值的回调 */
public interface RunnablePR<P, R> {
	R run(P p);
}
