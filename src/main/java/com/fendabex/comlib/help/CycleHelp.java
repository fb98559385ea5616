/*
 * A headless Fragment added to a screen, which forwards its lifecycle to registered objects. Each
 * object gets only the callbacks of the ...Able interfaces it implements. Objects join directly,
 * or through CheckObjectAble and addCheckResult, which keeps out objects that implement none.
 * Activity results go to each object in turn until one returns true. State saved before a recreate
 * is handed back to objects that join before the next onResume. Callbacks iterate over a copy of
 * the list, and onDestroy calls destroy and then empties the list.
 */
package com.fendabex.comlib.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的 Fragment：把所在界面的生命周期（暂停/恢复、返回结果、保存/恢复状态、销毁）分发给登记的对象。
 * 从它启动的界面的返回结果也回到这里。
 */
public class CycleHelp extends Fragment {
	/**
	 * Registration order is kept, and the same object can appear twice.
	 */
	private final List<Object> objs = new ArrayList<Object>();
	/** 界面重建时保存的状态，第一次 onResume 前登记的对象会收到 onRestoreInstanceState */
	private Bundle saved;

	/** 取 fm 中 tag 的 CycleHelp，没有时新建并加入 */
	public static CycleHelp hold(FragmentManager fm, String tag) {
		// commit only queues the add, so the new fragment is attached later.
		CycleHelp ch = (CycleHelp) fm.findFragmentByTag(tag);
		if (ch == null) {
			ch = new CycleHelp();
			fm.beginTransaction().add(ch, tag).commit();
		}
		return ch;
	}

	/** 检查 o 实现了哪些 …Able 接口，一个都没有时为 null */
	public static CheckResult CheckObjectAble(Object o) {
		if (o instanceof DestroyAble || o instanceof PauseResumeAble || o instanceof ActivityResultAble
				|| o instanceof SaveInstanceStateAble)
			return new CheckResult(o);
		return null;
	}

	public void addCheckResult(CheckResult r) {
		if (r != null)
			joinManage(r.o);
	}

	public void joinManage(Object o) {
		objs.add(o);
		// An object that joins while saved state is still pending gets onRestoreInstanceState at
		// once.
		if (saved != null && o instanceof SaveInstanceStateAble)
			((SaveInstanceStateAble) o).onRestoreInstanceState(saved);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saved = savedInstanceState;
	}

	@Override
	public void onResume() {
		super.onResume();
		// From now on no joiner is restored.
		saved = null;
		for (Object o : copy())
			if (o instanceof PauseResumeAble)
				((PauseResumeAble) o).onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		for (Object o : copy())
			if (o instanceof PauseResumeAble)
				((PauseResumeAble) o).onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The first object that returns true stops the loop, so the order of joining decides
		// priority.
		for (Object o : copy())
			if (o instanceof ActivityResultAble && ((ActivityResultAble) o).onActivityResult(requestCode, resultCode, data))
				return;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("CycleHelp", true);// 保证状态不为空，重建时能分发恢复
		for (Object o : copy())
			if (o instanceof SaveInstanceStateAble)
				((SaveInstanceStateAble) o).onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Object o : copy())
			if (o instanceof DestroyAble)
				((DestroyAble) o).destroy();
		objs.clear();
	}

	/**
	 * Iterating over a snapshot lets a callback join or alter the list without a
	 * ConcurrentModificationException.
	 */
	private List<Object> copy() {
		return new ArrayList<Object>(objs);
	}

	public interface DestroyAble {
		void destroy();
	}

	public interface PauseResumeAble {
		void onPause();

		void onResume();
	}

	public interface ActivityResultAble {
		/** 返回 true 表示已处理，不再交给其他对象 */
		boolean onActivityResult(int requestCode, int resultCode, Intent data);
	}

	public interface SaveInstanceStateAble {
		void onSaveInstanceState(Bundle outState);

		void onRestoreInstanceState(Bundle savedInstanceState);
	}

	public static class CheckResult {
		private final Object o;

		private CheckResult(Object o) {
			this.o = o;
		}
	}
}
