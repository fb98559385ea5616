/*
 * Sets a content layout and places the fragment from createFragment into R.id.content.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.R;

/** 承载一个 Fragment 的界面，容器 id 为 content */
public abstract class BaseFragmentWrapActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(configeContentLayoutID());
		Fragment f = createFragment(savedInstanceState);
		// replace runs on every create, including after recreation, so a restored fragment in the
		// container gives way to the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
	}

	/**
	 * A layout that overrides this one must still contain R.id.content.
	 */
	protected int configeContentLayoutID() {
		return R.layout.content;
	}

	protected abstract Fragment createFragment(Bundle savedInstanceState);
}
