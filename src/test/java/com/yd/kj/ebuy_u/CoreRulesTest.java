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
import com.yd.kj.ebuy_u.to.LoginTo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The library core's rules the jobs rest on: the server envelope and a task's ends. */
public class CoreRulesTest extends AppTestBase {
	private final Context c = RuntimeEnvironment.getApplication();

	private static Result body(String s) {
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

		assertEquals(-1, ResponEntity.fromJson(body("<html>"), null).getCode());
		assertEquals(-1, ResponEntity.fromJson(new Result(), null).getCode());
		assertEquals(-1, ResponEntity.fromJson(null, null).getCode());
	}

	private class Probe extends ATask<Void, Void, String> {
		final CountDownLatch go = new CountDownLatch(1);
		final List<String> ends = new ArrayList<String>();

		Probe() {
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
				go.await();
			} catch (InterruptedException e) {
				return null;
			}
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
		assertEquals(2, t.ends.size());
		assertTrue(t.ends.get(0).startsWith("end:") && t.ends.get(0).endsWith(":true"));
		assertTrue(t.ends.get(1).startsWith("bc:") && t.ends.get(1).endsWith(":true"));
		assertNull(com.fendabex.comlib.task.TaskHelp.getTaskManager(c).getRunTask("probe"));
	}
}
