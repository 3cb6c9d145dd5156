/*
 * Holds one slide's image view and gradient overlay, and fills them from a URL, a Uri or a
 * drawable resource. Remote sources go through the image loading service that Slider returns. Only
 * the String and int forms that take a flag change the gradient's visibility.
 */
package bibo.slider.banner.viewholder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import bibo.slider.banner.R;
import bibo.slider.banner.Slider;

public class ImageSlideViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public View layoutGradient;

    /**
     * With this constructor, imageView and layoutGradient stay null; only the two-argument
     * constructor looks them up.
     */
    public ImageSlideViewHolder(View v) {
        super(v);
    }

    public ImageSlideViewHolder(View itemView, ViewGroup.LayoutParams layoutParams) {
        super(itemView);
        imageView = itemView.findViewById(R.id.img_slide);
        layoutGradient = itemView.findViewById(R.id.gradient);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void bindImageSlide(String imageUrl, boolean showGradient) {
        // A null URL skips the load, so the view keeps whatever image it last showed.
        if (imageUrl != null)
            Slider.getImageLoadingService().loadImage(imageUrl, imageView);

        if (showGradient)
            layoutGradient.setVisibility(View.VISIBLE);
        else
            layoutGradient.setVisibility(View.GONE);
    }

    /**
     * Leaves the gradient's visibility as it was.
     */
    public void bindImageSlide(Uri imageUrl) {
        Slider.getImageLoadingService().loadImage(imageUrl, imageView);
    }

    public void bindImageSlide(int imageRes, boolean showGradient) {
        imageView.setImageResource(imageRes);
        if (showGradient)
            layoutGradient.setVisibility(View.VISIBLE);
        else
            layoutGradient.setVisibility(View.GONE);
    }

    public void bindImageSlide(String imageUrl,int placeHolder,int errorDrawable) {
        Slider.getImageLoadingService().loadImage(imageUrl,placeHolder,errorDrawable, imageView);
    }
}
