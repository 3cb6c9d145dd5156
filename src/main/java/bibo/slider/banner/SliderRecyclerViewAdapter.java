/*
 * RecyclerView adapter that wraps a SliderAdapter for Slider: it inflates one slider_image_item
 * per slide into an ImageSlideViewHolder, lets the SliderAdapter bind it, and reports clicks by
 * slide index. When looping, it repeats the slides many times over so the user can keep swiping
 * in either direction; adapter positions map back to slide indexes with toSlidePosition.
 */
package bibo.slider.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bibo.slider.banner.adapters.SliderAdapter;
import bibo.slider.banner.event.OnSlideClickListener;
import bibo.slider.banner.viewholder.ImageSlideViewHolder;

class SliderRecyclerViewAdapter extends RecyclerView.Adapter<ImageSlideViewHolder> {

    /**
     * How many times the slides are repeated while looping. Slider moves back to the middle copy
     * whenever scrolling stops near either end, so this only has to cover one long fling.
     */
    static final int LOOP_CYCLES = 1000;

    private final SliderAdapter sliderAdapter;
    private boolean loop;
    private OnSlideClickListener slideClickListener;

    SliderRecyclerViewAdapter(SliderAdapter sliderAdapter, boolean loop) {
        this.sliderAdapter = sliderAdapter;
        this.loop = loop;
    }

    void setLoop(boolean loop) {
        if (this.loop != loop) {
            this.loop = loop;
            notifyDataSetChanged();
        }
    }

    void setSlideClickListener(OnSlideClickListener slideClickListener) {
        this.slideClickListener = slideClickListener;
    }

    /** Number of real slides in the wrapped SliderAdapter. */
    int getSlideCount() {
        return sliderAdapter.getItemCount();
    }

    /** True when the slides are repeated, which needs looping on and at least two slides. */
    boolean isLooping() {
        return loop && getSlideCount() > 1;
    }

    /** Slide index shown at an adapter position, or -1 when there are no slides. */
    int toSlidePosition(int adapterPosition) {
        int count = getSlideCount();
        if (count <= 0 || adapterPosition < 0) return -1;
        return adapterPosition % count;
    }

    /**
     * Adapter position showing the given slide: the slide itself without looping, or its copy in
     * the middle repetition when looping.
     */
    int toMiddleAdapterPosition(int slidePosition) {
        if (!isLooping()) return slidePosition;
        return (LOOP_CYCLES / 2) * getSlideCount() + slidePosition;
    }

    @Override
    public int getItemCount() {
        int count = getSlideCount();
        return isLooping() ? count * LOOP_CYCLES : Math.max(count, 0);
    }

    @Override
    public int getItemViewType(int position) {
        return sliderAdapter.getSlideType(toSlidePosition(position)).ordinal();
    }

    @NonNull
    @Override
    public ImageSlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slider_image_item, parent, false);
        final ImageSlideViewHolder holder = new ImageSlideViewHolder(itemView, itemView.getLayoutParams());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int slide = toSlidePosition(holder.getAdapterPosition());
                if (slideClickListener != null && slide >= 0) {
                    slideClickListener.onSlideClick(slide);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageSlideViewHolder holder, int position) {
        sliderAdapter.onBindImageSlide(toSlidePosition(position), holder);
    }
}
