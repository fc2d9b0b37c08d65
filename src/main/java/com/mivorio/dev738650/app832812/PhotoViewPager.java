/*
 * A ViewPager with a package-visible field that other classes in the package read and write to
 * track the active page's view.
 */
package com.mivorio.dev738650.app832812;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {

    // The active page's view; the viewer resets it when another page is selected
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
