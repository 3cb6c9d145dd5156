/*
 * Shows BasicSubject items for one advance id in a staggered grid and loads further pages when the
 * user scrolls to the end. The constructor adds a scroll listener that watches the last fully
 * visible positions. When no load is running and the threshold is reached, requestNewData appends
 * a null placeholder and asks ApiProcessUtils for the next page. getItemViewType turns that null
 * into a loading row. The response arrives in onGetApiData under request code 101, which on the UI
 * thread drops the placeholder, appends the new subjects and clears isLoadMore so a later scroll
 * can trigger again. The subject list is shared with the caller and changed in place.
 */
package com.torradex.views.adapters.basic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.BasicSubject;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;

import java.util.ArrayList;

public class AdvanceSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGetApiDataListener {

    private Context mContext;
    private int mAdvanceId;
    private ArrayList<BasicSubject> mListSubject;
    private OnItemClickListener listener;
    /**
     * A null entry in mListSubject is the loading row (VIEW_TYPE_LOADING), and any other entry is
     * a subject row.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private UILApplication mApp;
    /**
     * Set when a page request is triggered, which keeps onScrolled from firing another one until
     * onGetApiData resets it.
     */
    private boolean isLoadMore = false;
    /**
     * Holds the RecyclerView's StaggeredGridLayoutManager. The constructor casts to that type, so
     * the RecyclerView must already use one.
     */
    private StaggeredGridLayoutManager linearLayoutManager;

    private int[] lastPositions;
    private int lastVisibleItem;
    /**
     * Number of extra positions added to lastVisibleItem before comparing with the item count. At
     * 0 there is no look-ahead.
     */
    private int visibleThreshold = 0;
    private int totalItemCount;
    /**
     * Next page number to request. It starts at 2 and goes up by one after every request that is
     * sent.
     */
    private int page = 2;

    public AdvanceSubjectAdapter(Context mContext, OnItemClickListener listener, ArrayList<BasicSubject> list, RecyclerView recyclerView, int advanceId) {
        this.mContext = mContext;
        this.mListSubject = list;
        this.mAdvanceId = advanceId;
        this.listener = listener;

        mApp = (UILApplication) mContext.getApplicationContext();
        // The manager is read once here, so it has to be set on the RecyclerView before this
        // adapter is constructed.
        this.linearLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                if (lastPositions == null)
                    lastPositions = new int[linearLayoutManager.getSpanCount()];
                lastPositions = linearLayoutManager.findLastCompletelyVisibleItemPositions(null);
                lastVisibleItem = Math.max(lastPositions[0], lastPositions[lastPositions.length - 1]);
                // The isLoadMore check means one trigger leads to one request, no matter how many
                // scroll events follow before the response.
                if (!isLoadMore && totalItemCount <= lastVisibleItem + 1 + visibleThreshold) {
                    isLoadMore = true;
                    requestNewData();
                }
            }
        });
    }

    private void requestNewData() {
        // Paging runs only when the list holds more than 10 entries. With 10 or fewer, no loading
        // row is added and nothing is requested.
        if (mListSubject.size() > 10) {
            // The null becomes the loading row through getItemViewType. It must stay the last
            // entry, because onGetApiData removes the last entry.
            mListSubject.add(null);
            notifyItemInserted(mListSubject.size() - 1);
            // Request code 101 is how onGetApiData recognises this response. page is advanced
            // straight after, so the same page is not asked for twice even if a response comes
            // back empty.
            new ApiProcessUtils().getAdvanceSubject(mContext, this, 101, mAdvanceId, page);
            page++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false);
            // Once the grid has given the cell its width, this sets the cell's height to that
            // width plus 20dp, keeping cells close to square. For example, a 300px-wide cell at
            // density 2 becomes 340px high.
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                        layoutParams.height = itemView.getWidth() + CommonUtils.convertDpToPx(20, mContext);
                        itemView.setLayoutParams(layoutParams);

                        final RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
                        final StaggeredGridLayoutManager stgLm = (StaggeredGridLayoutManager) lm;
                        // Span assignments are recomputed because the cell's height changed after
                        // the manager had already placed it.
                        stgLm.invalidateSpanAssignments();
                    }
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The listener removes itself first, so it runs once per created view, and
                    // returning true lets this draw pass go ahead.
                    return true;
                }
            });
            return new ViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_loading);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtSubject;
        private final RelativeLayout layoutRoot;
        private final ImageView imvSubject;

        ViewHolder(View v) {
            super(v);
            txtSubject = (TextView) v.findViewById(R.id.txt_subject);
            layoutRoot = (RelativeLayout) v.findViewById(R.id.root);
            imvSubject = (ImageView) v.findViewById(R.id.imv_icon);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Runs before mApp.getWidthScreen() is read, and the cast requires mContext to be an
            // Activity.
            CommonUtils.dimensionScreen((Activity) mContext);
            // The image width is half the screen width minus three 9dp gaps, and the height keeps
            // an 8:13 ratio. For example, a 1080px screen at density 3 gives 540 − 81 = 459 wide
            // and 459 × 8 / 13 = 282 high after integer division.
            int rlMainWidth = (mApp.getWidthScreen() / 2) - (CommonUtils.convertDpToPx(9, mContext) * 3);
            int rlMainHeight = rlMainWidth * 8 / 13;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rlMainWidth, rlMainHeight);
            viewHolder.imvSubject.setLayoutParams(params);
            CommonUtils.imageLoader(viewHolder.imvSubject, mListSubject.get(position).getImageUrl());
            viewHolder.txtSubject.setText(mListSubject.get(position).getTitle());

            // When no listener was given, a tap does nothing.
            viewHolder.layoutRoot.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });

        } else {
            // Any holder that is not a subject holder is a LoadingViewHolder, since
            // onCreateViewHolder builds only these two kinds for the two view types.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mListSubject.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null marker is appended by requestNewData.
        return mListSubject.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onGetApiData(final Object arrTypes, int requestCode) {
        // Responses carrying any other request code are ignored.
        if (requestCode == 101) {
            final ArrayList<BasicSubject> arrObj = (ArrayList<BasicSubject>) arrTypes;

            // The list change and the notifications are posted to the UI thread through the
            // Activity, because this callback may arrive on another thread.
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the trailing null placeholder that requestNewData added.
                        mListSubject.remove(mListSubject.size() - 1);
                        notifyItemRemoved(mListSubject.size());

                        // Both branches clear isLoadMore, so after an empty page a later scroll
                        // still asks for the next page number.
                        if (arrObj.size() > 0) {
                            mListSubject.addAll(arrObj);
                            isLoadMore = false;
                        } else {
                            isLoadMore = false;
                        }
                        // A full refresh makes the appended subjects appear, however many were
                        // added.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
