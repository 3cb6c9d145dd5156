/*
 * Callback that receives the index of the slide the user clicked.
 */
package bibo.slider.banner.event;

public interface OnSlideClickListener {
    void onSlideClick(int position);
}
