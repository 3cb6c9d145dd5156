/*
 * Extends BaseLoadMoreAdapter so a paged list always ends in one extra footer row, which shows a
 * spinner while more data loads, a retry button after a failed load, or a thin empty strip once
 * the end is reached. getItemCount adds the footer, getItemViewType sends its last position to the
 * footer type, and the binding reads three flags that the public state methods set before they ask
 * RecyclerView to rebind.
 */
package com.torradex.views.adapters.viewpager.loadmore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.utils.CommonUtils;

public abstract class LoadMoreRecyclerViewAdapter<T> extends BaseLoadMoreAdapter<T> {
    /**
     * View type used only for the footer row; getCustomItemViewType should return other values, or
     * a data row would be given a footer holder.
     */
    private static final int TYPE_PROGRESS = 0xFFFF;
    private Context mContext;
    private boolean mHideProgress;
    private boolean mOnLoadMoreFailed;
    private boolean mIsReachEnd;
    private RetryLoadMoreListener mRetryLoadMoreListener;

    protected LoadMoreRecyclerViewAdapter(Context context, RetryLoadMoreListener retryListener) {
        super(context);
        mContext = context;
        mRetryLoadMoreListener = retryListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        // Only the footer type is handled here; any other view type falls through to the
        // RuntimeException below.
        switch (viewType) {
            case TYPE_PROGRESS:
                view = mInflater.inflate(R.layout.item_recyclerview_bottom, parent, false);
                return new BottomViewHolder(view, mRetryLoadMoreListener);
        }
        throw new RuntimeException("LoadMoreRecyclerViewAdapter: ViewHolder = null");
    }

    @Override
    public int getItemViewType(int position) {
        return position == bottomItemPosition() ? TYPE_PROGRESS : getCustomItemViewType(position);
    }

    protected abstract int getCustomItemViewType(int position);

    /**
     * The footer index equals mDataList.size(), because getItemCount adds one; with 5 items the
     * footer sits at position 5.
     */
    private int bottomItemPosition() {
        return getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BottomViewHolder) {
            BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
            // Once the end is reached the footer is hidden and shrunk to 10dp, leaving a small
            // bottom gap; otherwise it is shown at 60dp so the spinner or retry button fits.
            if (mIsReachEnd) {
                bottomViewHolder.loadMoreRoot.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = bottomViewHolder.loadMoreRoot.getLayoutParams();
                layoutParams.height = CommonUtils.convertDpToPx(10, mContext);
                bottomViewHolder.loadMoreRoot.setLayoutParams(layoutParams);
            } else {
                bottomViewHolder.loadMoreRoot.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = bottomViewHolder.loadMoreRoot.getLayoutParams();
                layoutParams.height = CommonUtils.convertDpToPx(60, mContext);
                bottomViewHolder.loadMoreRoot.setLayoutParams(layoutParams);
            }
            // With mHideProgress set, only the spinner is touched, so the retry layout keeps
            // whatever state it had, which is GONE when the holder is first built.
            if (mHideProgress) {
                bottomViewHolder.mProgressBar.setVisibility(View.GONE);
            } else {
                // Spinner shows only while loading is neither finished nor failed; the retry
                // layout shows only after a failure that came before the end.
                bottomViewHolder.mProgressBar.setVisibility(mIsReachEnd || mOnLoadMoreFailed ? View.GONE : View.VISIBLE);
                bottomViewHolder.layoutRetry.setVisibility(mIsReachEnd || !mOnLoadMoreFailed ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the data, so an empty list still has the footer at position 0.
        return mDataList.size() + 1;
    }

    public void hideProgress() {
        mHideProgress = true;
    }

    public void startLoadMore() {
        mOnLoadMoreFailed = false;
        notifyDataSetChanged();
    }

    /**
     * Sets the same failure flag as onLoadMoreFailed but rebinds every row instead of just the
     * footer.
     */
    public void endLoadMore() {
        mOnLoadMoreFailed = true;
        notifyDataSetChanged();
    }

    public void add() {
        notifyDataSetChanged();
    }

    public void onLoadMoreFailed() {
        mOnLoadMoreFailed = true;
        // Only the footer is rebound, so data rows are not redrawn.
        notifyItemChanged(bottomItemPosition());
    }

    public void onReachEnd() {
        mIsReachEnd = true;
        notifyItemChanged(bottomItemPosition());
    }

    /**
     * isLoaded false marks the list as finished, so the footer collapses on its next bind. The
     * adapter is not notified here; the change shows only after a later notify call such as add()
     * or startLoadMore().
     */
    public void clear(boolean isLoaded) {
        mIsReachEnd = !isLoaded;
        mDataList.clear();
    }

    private static class BottomViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar mProgressBar;
        private View layoutRetry;
        private Button mBtnRetry;
        private RetryLoadMoreListener mRetryLoadMoreListener;
        private RelativeLayout loadMoreRoot;

        BottomViewHolder(View view, RetryLoadMoreListener retryLoadMoreListener) {
            super(view);
            mRetryLoadMoreListener = retryLoadMoreListener;
            mProgressBar = view.findViewById(R.id.progress);
            layoutRetry = view.findViewById(R.id.layout_retry);
            mBtnRetry = (Button) view.findViewById(R.id.button_retry);
            loadMoreRoot = view.findViewById(R.id.load_more_root);

            // The retry layout starts hidden; onBindViewHolder decides later whether to show it.
            layoutRetry.setVisibility(View.GONE);
            mBtnRetry.setOnClickListener(v -> mRetryLoadMoreListener.onRetryLoadMore());
        }
    }

    public interface RetryLoadMoreListener {
        void onRetryLoadMore();
    }
}
