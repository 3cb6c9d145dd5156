/*
 * Contract for loading an image from a URL, Uri or resource id into an ImageView.
 */
package bibo.slider.banner;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoadingService {
    /**
     * Only overload that also takes a placeholder and an error drawable resource.
     */
    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);

    void loadImage(String url, ImageView imageView);

    void loadImage(Uri uri, ImageView imageView);

    void loadImage(int resId, ImageView imageView);
}
