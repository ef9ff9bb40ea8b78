package com.valrivio.mdvr.direct.video.preview.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotationPageTransformer implements ViewPager.PageTransformer {

    private float distanceToCentreFactor; // see expressions below
    private float minAlpha; // minimum alpha value (of adjacent pages when rotated)
    private int degrees; // rotation degrees due to swipe

    public RotationPageTransformer(int rotationDegreesDueToSwipe) {
        this(rotationDegreesDueToSwipe, 0.7f);
    }

    public RotationPageTransformer(int rotationDegreesDueToSwipe, float pageMinAlpha) {
        this.degrees = rotationDegreesDueToSwipe;
        // tan(degrees/2) / 2
        this.distanceToCentreFactor = (float) Math.tan(Math.toRadians(degrees / 2)) / 2;
        this.minAlpha = pageMinAlpha;
    }

    @Override
    public void transformPage(View view, float position) {
        final int pageWidth = view.getWidth();
        final int pageHeight = view.getHeight();

        view.setPivotX(pageWidth / 2f);
        // distance = (h + w * K), where K = tan(degrees/2) / 2
        view.setPivotY(pageHeight + pageWidth * distanceToCentreFactor);

        if (position < -1) { // [-Infinity,-1)
            // page off-screen to the left
            view.setRotation(0);
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            float translation = -position * pageWidth;
            view.setTranslationX(translation);
            // For 30 degrees a page one step away is turned by 30 degrees.
            view.setRotation(degrees * position);
            // fade adjacent pages according to position and minAlpha
            view.setAlpha(Math.max(minAlpha, 1 - Math.abs(position) / 3f));
        } else { // (1,+Infinity]
            // page off-screen to the right
            view.setRotation(0);
            view.setAlpha(0);
        }
    }
}
