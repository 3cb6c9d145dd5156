/*
 * Feeds a banner slider with one image slide per LearnPlay item, reading only each item's image
 * URL. The list is held by reference, so its size at each getItemCount call decides the slide
 * count.
 */
package com.torradex.views.adapters.learnplay;

import bibo.slider.banner.adapters.SliderAdapter;
import bibo.slider.banner.viewholder.ImageSlideViewHolder;

import com.torradex.models.learnplay.LearnPlay;

import java.util.ArrayList;

public class HomeSliderAdapter extends SliderAdapter {
    private ArrayList<LearnPlay> arrayNews;


    public HomeSliderAdapter(ArrayList<LearnPlay> arrays) {
        this.arrayNews = arrays;
    }

    @Override
    public int getItemCount() {
        return arrayNews.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
        viewHolder.bindImageSlide(arrayNews.get(position).getImageUrl(), true);

    }
}
