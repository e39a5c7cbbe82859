/*
 * Scales every page horizontally to 0.999 and no further. It is the inner transformer the
 * one-argument YLScaleInTransformer constructor passes on.
 */
package com.brinelor.robot.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

public class YLNonPageTransformer implements ViewPager.PageTransformer{

    public static final ViewPager.PageTransformer INSTANCE = new YLNonPageTransformer();

    @Override
    public void transformPage(View page, float position) {
        page.setScaleX(0.999f);//几乎不缩放页面
    }
}
