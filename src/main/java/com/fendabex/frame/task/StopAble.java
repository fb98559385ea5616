/*
 * Lets long work poll a flag; false means it should stop early.
 */
package com.fendabex.frame.task;

/** 耗时操作据此判断是否继续 */
public interface StopAble {
	boolean getIsContinue();
}
