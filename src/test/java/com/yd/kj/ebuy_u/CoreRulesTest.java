/*
 * Checks library behaviour the app depends on. It parses the server's code, msg and data envelope
 * with ResponEntity and checks ATask's end callbacks when a task finishes or is cancelled. It also
 * checks the crash report the stub server stores for an uncaught exception. Probe blocks its
 * worker on a latch so a test can act while the task still runs, then records each end callback in
 * the order they fire.
 */
package com.yd.kj.ebuy_u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.task.ATask;
import com.fendabex.frame.task.Task;
import com.google.gson.JsonObject;
import com.yd.kj.ebuy_u.to.LoginTo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.Db;

/** The library core's rules the jobs rest on: the server envelope, a task's ends and crash reports (job 69). */
public class CoreRulesTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	private static Result body(String s) {
		// A successful Result carrying only the raw body, so parsing depends on content alone.
		Result r = new Result();
		r.ok = true;
		r.content = s;
		return r;
	}

	@Test
	public void envelopeParsing() {
		ResponEntity<LoginTo> ok = ResponEntity.fromJson(body("{\"code\":0,\"msg\":\"\",\"data\":{\"phone_mob\":\"1\"}}"), LoginTo.class);
		assertTrue(ok.isSuccess());
		assertEquals("1", ok.getData().phone_mob);

		ResponEntity<Void> fail = ResponEntity.fromJson(body("{\"code\":52,\"msg\":\"该手机号已注册\"}"), null);
		assertFalse(fail.isSuccess());
		assertEquals(52, fail.getCode());
		assertEquals("该手机号已注册", fail.getMsg());

		// A body that is not JSON, an empty Result and a null Result each give code -1 rather than
		// throwing.
		assertEquals(-1, ResponEntity.fromJson(body("<html>"), null).getCode());
		assertEquals(-1, ResponEntity.fromJson(new Result(), null).getCode());
		assertEquals(-1, ResponEntity.fromJson(null, null).getCode());
	}

	private class Probe extends ATask<Void, Void, String> {
		final CountDownLatch go = new CountDownLatch(1);
		final List<String> ends = new ArrayList<String>();

		Probe() {
			// Registered under the name probe, which the cancel test later looks up in the task
			// manager.
			super("probe", c, null);
			setBackCall(new BackCall<Void, String>() {
				public void onPreExecute(Task<?, Void, String> task) {
				}

				public void onEnd(Task<?, Void, String> task, String r, boolean isCancel) {
					ends.add("bc:" + r + ":" + isCancel);
				}
			});
		}

		@Override
		public String onExecuting(Void p) {
			try {
				// Holds the worker until the test counts down, keeping the task running for the
				// checks in between.
				go.await();
			} catch (InterruptedException e) {
				return null;
			}
			// After cancel, getIsContinue is false, so a cancelled run returns stopped and a
			// normal one done.
			return getIsContinue() ? "done" : "stopped";
		}

		@Override
		public void onEnd(String r, boolean isCancel) {
			ends.add("end:" + r + ":" + isCancel);
		}
	}

	@Test
	public void taskEndsOnceWithItsResult() {
		final Probe t = new Probe();
		t.execTask();
		assertTrue(t.getIsExecuteing());
		t.go.countDown();
		waitFor(() -> !t.getIsExecuteing());
		// The task's own onEnd fires before the BackCall's, each once.
		assertEquals("[end:done:false, bc:done:false]", t.ends.toString());
	}

	@Test
	public void cancelledTaskEndsAsCancelled() {
		final Probe t = new Probe();
		t.execTask();
		t.cancel();
		assertFalse(t.getIsContinue());
		t.go.countDown();
		waitFor(() -> !t.getIsExecuteing());
		// 取消的任务仍执行（见到停止标记即返回），两个结束回调都拿到结果
		assertEquals("[end:stopped:true, bc:stopped:true]", t.ends.toString());
		// Once ended, the task is no longer listed as running.
		assertNull(com.fendabex.comlib.task.TaskHelp.getTaskManager(c).getRunTask("probe"));
	}

	@Test
	public void uncaughtExceptionIsReportedWithNameVersionAndTrace() throws Exception {
		int n = Db.list("errors").size();
		// Thrown on a plain thread so the default uncaught handler deals with it; join returns
		// only after that handler has run on the dying thread.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("crash on a worker");
		});
		t.start();
		t.join();
		List<JsonObject> e = Db.all("errors");
		assertEquals(n + 1, e.size());
		// The new report sits at index n, right after those stored before.
		JsonObject r = e.get(n);
		assertEquals("快药 1.0", Db.str(r, "app_name") + " " + Db.str(r, "app_version"));
		// The report text is the failure message; the trace must start with the exception line and
		// a frame in this class.
		assertTrue(Db.str(r, "error"), Db.str(r, "error").startsWith("java.lang.IllegalStateException: crash on a worker\n\tat com.yd.kj.ebuy_u.CoreRulesTest"));
	}
}
