/*
 * Kinds of slide a SliderAdapter can supply; the slider currently shows image slides only.
 */
package bibo.slider.banner;

public enum SlideType {
    IMAGE
}
