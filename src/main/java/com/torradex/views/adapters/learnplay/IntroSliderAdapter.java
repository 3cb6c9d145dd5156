/*
 * Feeds the intro slider of IntroLearnPlayDialog: one image slide per drawable resource id in the
 * list, in list order, shown without the gradient overlay.
 */
package com.torradex.views.adapters.learnplay;

import bibo.slider.banner.adapters.SliderAdapter;
import bibo.slider.banner.viewholder.ImageSlideViewHolder;

import java.util.List;

public class IntroSliderAdapter extends SliderAdapter {

    private final List<Integer> mImages;

    public IntroSliderAdapter(List<Integer> images) {
        mImages = images;
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
        imageSlideViewHolder.bindImageSlide(mImages.get(position), false);
    }
}
