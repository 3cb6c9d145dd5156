/*
 * Callback that receives the index of the slide that has become current.
 */
package bibo.slider.banner.event;

public interface OnSlideChangeListener {
    void onSlideChange(int position);
}
