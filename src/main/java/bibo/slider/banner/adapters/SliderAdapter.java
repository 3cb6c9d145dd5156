/*
 * Abstract data source for an image slider: subclasses give the slide count and fill each
 * ImageSlideViewHolder by position, and every position is an image slide.
 */
package bibo.slider.banner.adapters;

import bibo.slider.banner.SlideType;
import bibo.slider.banner.viewholder.ImageSlideViewHolder;

public abstract class SliderAdapter {


    public abstract void onBindImageSlide(final int position, ImageSlideViewHolder imageSlideViewHolder);

    public abstract int getItemCount();


    public final SlideType getSlideType(int position) {
        return SlideType.IMAGE;
    }


}
