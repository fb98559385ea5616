/*
 * Builds a view for a given parent; used for the empty-data tip.
 */
package com.fendabex.comlib.ui.view;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
	View createView(ViewGroup parent);
}
