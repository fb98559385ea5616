/*
 * One registry per application, stored in MyApplicationL under the class name. It maps each task
 * id to its running task; ATask puts itself in on start and removes itself on end.
 */
package com.fendabex.comlib.task;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.frame.task.Task;

import java.util.HashMap;
import java.util.Map;

/** 按 id 登记正在执行的任务（每个 id 一个），每个应用一个 */
public class TaskHelp {
	private final Map<String, Task> runTasks = new HashMap<String, Task>();

	public static TaskHelp getTaskManager(Context c) {
		MyApplicationL app = MyApplicationL.getInstance(c);
		// The class lock makes concurrent first calls share a single instance.
		synchronized (TaskHelp.class) {
			TaskHelp m = (TaskHelp) app.getObj(TaskHelp.class.getName());
			if (m == null)
				app.setObj(TaskHelp.class.getName(), m = new TaskHelp());
			return m;
		}
	}

	/** 该 id 正在执行（尚未结束）的任务，没有时为 null */
	public synchronized Task getRunTask(String id) {
		return runTasks.get(id);
	}

	/** 该 id 有任务在执行时让 bc 一起等它结束并返回它，否则返回 null */
	public Task joinBC(String id, ATask.BackCall bc) {
		Task t = getRunTask(id);
		// A joining listener missed the real onPreExecute, so it is called here. It is not called
		// again if it is already attached, and tasks that are not ATasks are returned without
		// joining.
		if (t instanceof ATask && ((ATask) t).addBackCall(bc))
			bc.onPreExecute(t);
		return t;
	}

	synchronized void put(Task t) {
		runTasks.put(t.getId(), t);
	}

	synchronized void remove(Task t) {
		// Removes the entry only if it is still this task, so a newer task with the same id stays
		// registered.
		if (runTasks.get(t.getId()) == t)
			runTasks.remove(t.getId());
	}
}
