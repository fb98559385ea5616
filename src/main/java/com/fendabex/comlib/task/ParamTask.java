/*
 * An ATask without AutoAuthoTask's retry, so an auth failure comes back unchanged.
 */
package com.fendabex.comlib.task;

import android.content.Context;

/** 不做自动重新登录的任务（用于登录本身） */
public abstract class ParamTask<Params, Progress, Result> extends ATask<Params, Progress, Result> {
	public ParamTask(String id, Context c, TaskCollection tc) {
		super(id, c, tc);
	}
}
