/*
 * Horizontal image slider view: a FrameLayout holding a RecyclerView that pages one slide at a
 * time with a PagerSnapHelper, plus a row of page indicators along the bottom. Slides come from a
 * SliderAdapter and are drawn by ImageSlideViewHolder through the image loading service installed
 * once with Slider.init. Swiping loops past either end unless looping is turned off; the slide
 * change listener hears of each new current slide and the click listener of each tapped slide.
 */
package bibo.slider.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import bibo.slider.banner.adapters.SliderAdapter;
import bibo.slider.banner.event.OnSlideChangeListener;
import bibo.slider.banner.event.OnSlideClickListener;

public class Slider extends FrameLayout {

    private static final int INDICATOR_CIRCLE = 0;
    private static final int INDICATOR_SQUARE = 1;
    private static final int INDICATOR_DASH = 2;

    private static final int INDICATOR_SELECTED_COLOR = 0xFFFFFFFF;
    private static final int INDICATOR_UNSELECTED_COLOR = 0x80FFFFFF;

    private static ImageLoadingService imageLoadingService;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout indicatorContainer;

    private SliderRecyclerViewAdapter adapter;
    private OnSlideChangeListener slideChangeListener;
    private OnSlideClickListener slideClickListener;

    private boolean loopSlides = true;
    private int indicatorStyle = INDICATOR_CIRCLE;
    private int selectedSlide = 0;

    public Slider(Context context) {
        super(context);
        setupViews();
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Installs the image loader every slider uses for URL and Uri slides. Call it before setting
     * an adapter; a later call replaces the loader for all sliders.
     */
    public static void init(ImageLoadingService imageLoadingService) {
        Slider.imageLoadingService = imageLoadingService;
    }

    /**
     * The loader installed with init.
     *
     * @throws IllegalStateException if init has not been called
     */
    public static ImageLoadingService getImageLoadingService() {
        if (imageLoadingService == null) {
            throw new IllegalStateException("Slider.init(ImageLoadingService) must be called before slides load images");
        }
        return imageLoadingService;
    }

    private void setupViews() {
        recyclerView = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollSettled();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicatorContainer, indicatorParams);
    }

    /**
     * Shows the adapter's slides, starting at the first one. The slide change listener is not
     * called for that first slide. Passing null is the same as resetAdapter.
     */
    public void setAdapter(SliderAdapter sliderAdapter) {
        if (sliderAdapter == null) {
            resetAdapter();
            return;
        }
        adapter = new SliderRecyclerViewAdapter(sliderAdapter, loopSlides);
        adapter.setSlideClickListener(slideClickListener);
        selectedSlide = 0;
        recyclerView.stopScroll();
        recyclerView.setAdapter(adapter);
        layoutManager.scrollToPosition(adapter.toMiddleAdapterPosition(0));
        rebuildIndicators();
    }

    /**
     * Removes the current adapter, leaving the slider empty until setAdapter is called again.
     */
    public void resetAdapter() {
        recyclerView.stopScroll();
        recyclerView.setAdapter(null);
        adapter = null;
        selectedSlide = 0;
        rebuildIndicators();
    }

    /**
     * Shape of the page indicators: 0 circles, 1 squares, 2 dashes. Other values give circles.
     */
    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        rebuildIndicators();
    }

    /**
     * With looping on (the default), swiping past the last slide shows the first again and the
     * other way round; with it off, swiping stops at either end. The current slide is kept.
     */
    public void setLoopSlides(boolean loopSlides) {
        this.loopSlides = loopSlides;
        if (adapter != null) {
            recyclerView.stopScroll();
            adapter.setLoop(loopSlides);
            layoutManager.scrollToPosition(adapter.toMiddleAdapterPosition(selectedSlide));
        }
    }

    /** Called with the slide index each time a different slide becomes current. */
    public void setSlideChangeListener(OnSlideChangeListener slideChangeListener) {
        this.slideChangeListener = slideChangeListener;
    }

    /** Called with the slide index when the user taps a slide. */
    public void setOnSlideClickListener(OnSlideClickListener slideClickListener) {
        this.slideClickListener = slideClickListener;
        if (adapter != null) {
            adapter.setSlideClickListener(slideClickListener);
        }
    }

    /**
     * Once paging stops: works out the slide now showing, reports it if it changed, and when
     * looping moves back to the middle repetition if scrolling has come near either end.
     */
    private void onScrollSettled() {
        if (adapter == null) return;
        int adapterPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) return;
        int slide = adapter.toSlidePosition(adapterPosition);
        if (slide < 0) return;

        if (adapter.isLooping()) {
            int count = adapter.getSlideCount();
            if (adapterPosition < count || adapterPosition >= adapter.getItemCount() - count) {
                layoutManager.scrollToPosition(adapter.toMiddleAdapterPosition(slide));
            }
        }

        if (slide != selectedSlide) {
            selectedSlide = slide;
            updateIndicators();
            if (slideChangeListener != null) {
                slideChangeListener.onSlideChange(slide);
            }
        }
    }

    private void rebuildIndicators() {
        indicatorContainer.removeAllViews();
        int count = adapter == null ? 0 : adapter.getSlideCount();
        if (count <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            return;
        }
        int height = dp(8);
        int width = indicatorStyle == INDICATOR_DASH ? dp(16) : height;
        for (int i = 0; i < count; i++) {
            View indicator = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorContainer.addView(indicator, params);
        }
        indicatorContainer.setVisibility(View.VISIBLE);
        updateIndicators();
    }

    private void updateIndicators() {
        int count = indicatorContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            indicatorContainer.getChildAt(i).setBackground(
                    makeIndicatorDrawable(i == selectedSlide ? INDICATOR_SELECTED_COLOR : INDICATOR_UNSELECTED_COLOR));
        }
    }

    private GradientDrawable makeIndicatorDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (indicatorStyle == INDICATOR_SQUARE) {
            drawable.setShape(GradientDrawable.RECTANGLE);
        } else if (indicatorStyle == INDICATOR_DASH) {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(dp(4));
        } else {
            drawable.setShape(GradientDrawable.OVAL);
        }
        return drawable;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
