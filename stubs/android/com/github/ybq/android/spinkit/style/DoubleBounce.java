// Stand-in for the SpinKit library's DoubleBounce (no registry serves it): a plain blue circle
// that the progress dialog shows in place of the animated one.
package com.github.ybq.android.spinkit.style;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class DoubleBounce extends ShapeDrawable {
    public DoubleBounce() {
        super(new OvalShape());
        getPaint().setColor(Color.parseColor("#1976D2"));
        setIntrinsicWidth(48);
        setIntrinsicHeight(48);
    }
}
