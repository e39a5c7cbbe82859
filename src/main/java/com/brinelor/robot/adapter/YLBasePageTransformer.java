package com.brinelor.robot.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer base: the wrapped mPageTransformer runs first, then the subclass's own
 * pageTransform.
 */
public abstract class YLBasePageTransformer implements ViewPager.PageTransformer {

    protected ViewPager.PageTransformer mPageTransformer;

    @Override
    public void transformPage(View view, float position) {
        if (mPageTransformer != null) {
            mPageTransformer.transformPage(view, position);
        }
        pageTransform(view, position);
    }

    public abstract void pageTransform(View view, float position);
}
