/*
 * Adapts the banner slider's ImageLoadingService to Picasso, so each loadImage overload loads a
 * URL, Uri or drawable resource into the ImageView through the shared Picasso.get() instance.
 */
package com.torradex.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import bibo.slider.banner.ImageLoadingService;

import com.squareup.picasso.Picasso;

public class PicassoImageLoadingService implements ImageLoadingService {

	public Context context;

	public PicassoImageLoadingService(Context context) {
		this.context = context;
	}

	@Override
	public void loadImage(String url, ImageView imageView) {
		Picasso.get().load(url).into(imageView);
	}

	@Override
	public void loadImage(Uri uri, ImageView imageView) {
		Picasso.get().load(uri).into(imageView);
	}

	@Override
	public void loadImage(int resource, ImageView imageView) {
		Picasso.get().load(resource).into(imageView);
	}

	/**
	 * The placeholder shows while the image loads, and error replaces it if the load fails; both
	 * are drawable resource ids.
	 */
	@Override
	public void loadImage(String url, int placeholder, int error, ImageView imageView) {
		Picasso.get().load(url).placeholder(placeholder).error(error).into(imageView);
	}
}
