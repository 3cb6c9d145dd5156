/*
 * Shows a user's Vocabulary list with the same row layout and highlighting as the other vocabulary
 * adapter, and for LessonType.MY_VOCAL loads more pages as the user scrolls. A scroll listener
 * checks how close the last visible row is to the end. When it is within visibleThreshold, the
 * listener appends a null placeholder, which getItemViewType maps to a loading row, and calls
 * ApiProcessUtils.getMyVocal with the constructor's filter and sort values and the next page
 * number. The result comes back through onGetApiData, which drops the placeholder on the main
 * thread, appends the page and clears the loading flags. While a page is loading, select clicks
 * are refused.
 */
package com.torradex.views.adapters.skills.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;

import java.util.ArrayList;

public class MyVocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGetApiDataListener {
    /**
     * Row kinds: real items use the word layout, and a null list entry uses the loading layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private Context mContext;
    private ArrayList<Vocabulary> mListVoca;
    private LayoutMediaPlayer2 mOldPlayer;
    private OnItemClickListener listener;

    /**
     * Both values are refreshed from the layout manager on every scroll event.
     */
    private int totalItemCount;
    private int lastVisibleItem;

    /**
     * True while a request is in flight, and left true after an empty page, which stops any
     * further requests.
     */
    private boolean isLoadMore = false;
    /**
     * True from requestNewData until the response is applied; while true, select clicks only show
     * a toast.
     */
    private boolean isLoading = false;

    private int visibleThreshold = 5;
    /**
     * The first request made here asks for page 2; the number grows by one after each request.
     */
    private int page = 2;
    /**
     * Filter and sort values, passed unchanged to every page request.
     */
    private String mUnderStand = null;
    private String mStart = null;
    private String mEnd = null;
    private String mSort = null;

    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Set only for MY_VOCAL lessons, together with scrollListener.
     */
    private RecyclerView recyclerView;


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public MyVocalAdapter(Context context, ArrayList<Vocabulary> list, RecyclerView recyclerView,
                          String underStand, String start, String end, String sort, LessonType lessonType, String search) {

        this.mContext = context;
        this.mListVoca = list;
        this.mUnderStand = underStand;
        this.mStart = start;
        this.mEnd = end;
        this.mSort = sort;

        // Paging only applies to the user's own vocabulary list
        if (lessonType == LessonType.MY_VOCAL) {
            this.recyclerView = recyclerView;
            // The RecyclerView must already have a LinearLayoutManager, or this cast fails.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Loads only when no load is pending and the end is close. For example, with
                    // 20 items and the last visible row at 14, 20 > 19 returns early; at 15, 20 >
                    // 20 is false and a load starts.
                    if (isLoadMore || totalItemCount > lastVisibleItem + visibleThreshold)
                        return;


                    // Both flags are raised before the request, so later scroll events return
                    // early instead of starting another.
                    isLoadMore = true;
                    isLoading = true;
                    requestNewData();
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void requestNewData() {

        // A null entry is shown as the loading row
        mListVoca.add(null);
        // The null entry goes at the end, which is where onGetApiData expects to find it.
        notifyItemInserted(mListVoca.size() - 1);


        ApiProcessUtils api = new ApiProcessUtils();
        // Request code 101 is the one onGetApiData handles, and this adapter is the callback. The
        // page number is incremented only after the call, so the next request asks for the
        // following page.
        api.getMyVocal(mContext, this, 101, mUnderStand, mStart, mEnd, mSort, page);
        page++;
    }


    public void clearAudio() {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
    }

    /**
     * Sets the flag on every word in the list, skipping the loading placeholder, and rebinds all rows.
     */
    public void setSelectAll(boolean select) {
        for (Vocabulary item : mListVoca) {
            if (item != null)
                item.setSelect(select);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_word, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        // Any other view type yields null; getItemViewType only produces the two types above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            Vocabulary item = mListVoca.get(position);

            if (item.isSelect()) {
                viewHolder.imvSelect.setImageResource(R.drawable.ic_select);
            } else {
                viewHolder.imvSelect.setImageResource(R.drawable.ic_un_select);
            }


            viewHolder.txtMajor.setText(item.getWord());
            viewHolder.txtType.setText("(" + item.getKind() + ")");
            viewHolder.txtMinor.setText(item.getMean());
            viewHolder.txtSpelling.setText(item.getSpelling());


            if (item.getImageUrl().equals("")) {
                viewHolder.imvIcon.setVisibility(View.GONE);
            } else {
                viewHolder.imvIcon.setVisibility(View.VISIBLE);
                // The tag holds the URL the holder last loaded, so rebinding the holder to the
                // same image skips the image loader.
                if (!item.getImageUrl().equals(viewHolder.imvIcon.getTag())) {
                    CommonUtils.imageLoader(viewHolder.imvIcon, item.getImageUrl());
                    viewHolder.imvIcon.setTag(item.getImageUrl());
                }
            }


            if (item.getEnExample().equals("")) {
                viewHolder.lyBottom.setVisibility(View.GONE);
            } else {
                viewHolder.lyBottom.setVisibility(View.VISIBLE);

                String tmp = "";
                String filterWord = item.getWord().trim().toLowerCase();

                // Same highlighting as the other adapter: a phrase is replaced case-sensitively,
                // while a single word colors every space-separated token that contains it,
                // ignoring case.
                if (filterWord.contains(" ")) {
                    String cWord = "<font color='" + mContext.getResources().getColor(R.color.colorPrimary) + "'>" + item.getWord() + "</font> ";
                    tmp = item.getEnExample().replace(item.getWord(), cWord);

                } else {
                    StringBuilder tmpBuilder = new StringBuilder();
                    String[] arrWord = item.getEnExample().trim().split(" ");
                    for (String word : arrWord) {
                        if (word.toLowerCase().contains(filterWord)) {
                            tmpBuilder.append("<font color='").append(mContext.getResources().getColor(R.color.colorPrimary)).append("'>").append(word).append("</font> ");
                        } else {
                            tmpBuilder.append(word).append(" ");
                        }
                    }
                    tmp = tmpBuilder.toString();
                }

                viewHolder.txtEnExample.setText(Html.fromHtml(tmp));
            }


            if (item.getViExample().equals("")) {
                viewHolder.txtViExample.setVisibility(View.GONE);
            } else {
                viewHolder.txtViExample.setVisibility(View.VISIBLE);
                viewHolder.txtViExample.setText(item.getViExample());
            }


            viewHolder.lyMediaPlayer.initMediaplayer(item.getSoundUrl(), item.getWord(), 0);
            viewHolder.lyMediaPlayer.setOnClickListener(v -> playSound(viewHolder.lyMediaPlayer));


            viewHolder.lySelect.setOnClickListener(v -> {
                // While a page is loading the click changes nothing; the toast is shown only when
                // the context is an Activity.
                if (isLoading) {
                    if (mContext instanceof Activity)
                        CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast22));
                    return;
                }

                // Otherwise the item's flag and icon flip in place, and the position captured at
                // bind time goes to the listener.
                if (mListVoca.get(position).isSelect()) {
                    mListVoca.get(position).setSelect(false);
                    viewHolder.imvSelect.setImageResource(R.drawable.ic_un_select);
                } else {
                    mListVoca.get(position).setSelect(true);
                    viewHolder.imvSelect.setImageResource(R.drawable.ic_select);
                }
                if (listener != null)
                    listener.onItemClick(position);
            });


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The loading row just shows an indeterminate spinner.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }


    private void playSound(LayoutMediaPlayer2 newPlayer) {
        if (mOldPlayer != null) {
            mOldPlayer.releaseSound();
        }
        newPlayer.playSound();
        mOldPlayer = newPlayer;
    }

    /**
     * Stops paging by detaching the scroll listener; it relies on recyclerView, which is set only
     * for MY_VOCAL lessons.
     */
    public void removeLoadMore() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, the placeholder added by requestNewData, selects the loading row.
        return mListVoca.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mListVoca.size();
    }

    @Override
    public void onGetApiData(Object objectReturn, int requestCode) {
        // Only the page request's code 101 is handled, and the result is cast unchecked to a list
        // of Vocabulary.
        if (requestCode == 101) {
            final ArrayList<Vocabulary> list = (ArrayList<Vocabulary>) objectReturn;

            // Both branches apply the result on the main thread. An Activity context uses
            // runOnUiThread; otherwise a main-Looper Handler is used, and there exceptions are
            // caught and printed.
            if (mContext != null && mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(() -> {
                    // Drops the last entry, which is taken to be the null placeholder added by
                    // requestNewData.
                    mListVoca.remove(mListVoca.size() - 1);
                    notifyItemRemoved(mListVoca.size());

                    // A non-empty page re-enables loading, while an empty page keeps isLoadMore
                    // true, so scrolling requests nothing more.
                    if (list.size() > 0) {
                        mListVoca.addAll(list);
                        isLoadMore = false;
                    } else {
                        isLoadMore = true;
                    }

                    isLoading = false;
                    // All rows are rebound after the merge.
                    notifyDataSetChanged();
                });
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> {
                    try {

                        mListVoca.remove(mListVoca.size() - 1);
                        notifyItemRemoved(mListVoca.size());

                        if (list.size() > 0) {
                            mListVoca.addAll(list);
                            isLoadMore = false;
                        } else {
                            isLoadMore = true;
                        }

                        isLoading = false;
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            }


        }

    }

    /**
     * Returns the live list, which includes the null placeholder while a page is loading.
     */
    public ArrayList<Vocabulary> getArrayList() {
        return mListVoca;
    }


    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View v) {
            super(v);

            progressBar = v.findViewById(R.id.progress_loading);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtMajor, txtMinor, txtSpelling, txtType, txtEnExample, txtViExample;
        private ImageView imvSelect, imvIcon;
        private FrameLayout lySelect;
        private LinearLayout lyBottom;
        private LayoutMediaPlayer2 lyMediaPlayer;

        ViewHolder(View itemView) {
            super(itemView);
            txtMajor = itemView.findViewById(R.id.txt_major);
            txtMinor = itemView.findViewById(R.id.txt_minor);
            txtSpelling = itemView.findViewById(R.id.txt_spelling);
            txtType = itemView.findViewById(R.id.txt_type);
            txtEnExample = itemView.findViewById(R.id.txt_en_example);
            txtViExample = itemView.findViewById(R.id.txt_vi_example);
            imvSelect = itemView.findViewById(R.id.imv_select);
            imvIcon = itemView.findViewById(R.id.imv_icon);
            lySelect = itemView.findViewById(R.id.ly_select);
            lyMediaPlayer = itemView.findViewById(R.id.ly_media_player);
            lyBottom = itemView.findViewById(R.id.ly_bottom);
        }
    }
}
