/*
 * Shrinks ViewPager pages toward mMinScale as they move away from centre, pivoting on the page
 * edge that faces the centred page. Pages more than one page width away sit at mMinScale with the
 * pivot on that facing edge. Between -1 and 1 the scale falls linearly from 1 at position 0.
 * Constructors set mMinScale and store the given inner transformer in the inherited
 * mPageTransformer field.
 */
package com.brinelor.robot.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class YLScaleInTransformer extends YLBasePageTransformer {
    private static final float DEFAULT_MIN_SCALE = 0.85f;
    private float mMinScale = DEFAULT_MIN_SCALE;


    public YLScaleInTransformer() {
    }

    public YLScaleInTransformer(float minScale, ViewPager.PageTransformer pageTransformer) {
        mMinScale = minScale;
        mPageTransformer = pageTransformer;
    }

    public YLScaleInTransformer(float minScale) {
        this(minScale, YLNonPageTransformer.INSTANCE);
    }

    public YLScaleInTransformer(ViewPager.PageTransformer pageTransformer) {
        this(DEFAULT_MIN_SCALE, pageTransformer);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void pageTransform(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        view.setPivotY(pageHeight / 2);
        view.setPivotX(pageWidth / 2);
        //position  是我们滑动的imageView的左边缘相对于viewPager的位置
        if (position < -1) {
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
            view.setPivotX(pageWidth);
        } else if (position <= 1) {

            if (position < 0) {//-1<=x<0
                //将最大缩放值 scale=1 最小缩放值 scale=mMinScale  position 0-----》-1  scale 1------》mMinScale
                float scaleFactor = mMinScale + (1 + position) * (1 - mMinScale);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // At -1 this gives mMinScale and a pivot at the full width, matching the branch
                // for positions below -1, so nothing jumps at the boundary.
                view.setPivotX(pageWidth * (0.5f * (-position) + 0.5f));
            } else {//0<=x<=1
                float scaleFactor = mMinScale + (1 - position) * (1 - mMinScale);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // At position 1 the pivot reaches 0 and the scale reaches mMinScale, matching the
                // branch for positions above 1.
                view.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        } else {
            view.setPivotX(0);
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
        }
    }
}
