/*
 * Redeclares the three ViewPager.OnPageChangeListener callbacks without adding anything, so an
 * implementer must supply all three.
 */
package com.valrivio.mdvr.direct.video.preview.listener;

import android.support.v4.view.ViewPager;

public interface MyOnPageChangeListener extends ViewPager.OnPageChangeListener {

    @Override
    void onPageSelected(int position);

    @Override
    void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels);

    @Override
    void onPageScrollStateChanged(int state);

}
