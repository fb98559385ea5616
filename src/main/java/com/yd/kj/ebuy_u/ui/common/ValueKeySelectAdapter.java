/*
 * Adds to ValueKeyAdapter a helper that colours row text by selection state, for subclasses that
 * decide which row is selected.
 */
package com.yd.kj.ebuy_u.ui.common;

import android.content.Context;
import android.widget.TextView;

import com.yd.kj.ebuy_u.R;

public class ValueKeySelectAdapter extends ValueKeyAdapter {
    public ValueKeySelectAdapter(Context context) {
        super(context);
        // Colours are resolved once here. setTextColor uses selectedTextColor for selected rows and _535353
        // for the rest.
        selectedTextColor = context.getResources().getColor(R.color.base_color);
        _535353 = context.getResources().getColor(R.color._535353);
    }

    protected int selectedTextColor;
    /**
     * The -1 start value is always replaced, because the constructor body runs after field
     * initializers.
     */
    protected int _535353 = -1;

    protected void setTextColor(TextView textView, boolean isSelect) {
        if (isSelect)
            textView.setTextColor(selectedTextColor);
        else
            textView.setTextColor(_535353);
    }
}
