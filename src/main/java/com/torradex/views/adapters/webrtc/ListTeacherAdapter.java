/*
 * Lists teachers as expandable cards with skill tags, a call button and a favorite toggle, and
 * loads further pages as the user scrolls. A scroll listener on the given RecyclerView calls
 * requestNewData, which appends a null placeholder shown as a loading row and asks ApiProcessUtils
 * for the next page with process code 101. Results come back through onGetApiData, which runs on
 * the UI thread, removes the placeholder and appends the teachers. A favorite tap changes the icon
 * at once and sends code 102; a false result switches it back. The RecyclerView must already have
 * a LinearLayoutManager, and the context must be an Activity.
 */
package com.torradex.views.adapters.webrtc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.stringee.Teacher;
import com.torradex.models.stringee.TeacherSkill;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

public class ListTeacherAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnGetApiDataListener {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context mContext;
    private ArrayList<Teacher> mListTeacher;
    private TeacherListCallback mListener;
    private RecyclerView recyclerView;
    /**
     * True while a page request is in flight; it also stays true after an empty page, so no
     * further pages are requested.
     */
    private boolean isLoadMore = false;
    private boolean mPageRequestPending = false;
    private boolean mDiscardPendingPage = false;
    /**
     * Rows left below the last visible one before the next page is fetched.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    /**
     * Next page number to request; it rises after each request and refreshList sets it back to 2.
     */
    private int page = 2;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    /**
     * Icon and position of the most recent favorite tap, kept so a failed 102 response can undo
     * that change; only the latest tap is remembered.
     */
    private ImageView mImvFavorite;
    private int mFavoritePosition = 0;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ListTeacherAdapter(Context context, TeacherListCallback listenerCallback, ArrayList<Teacher> arrayList, RecyclerView recyclerView) {
        this.mContext = context;
        this.mListener = listenerCallback;
        this.mListTeacher = arrayList;
        this.recyclerView = recyclerView;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading)
                .showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mInflater = LayoutInflater.from(mContext);

        // The cast needs a LinearLayoutManager already set on the RecyclerView, or the constructor
        // fails.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and row 17 the last visible one, 20 <= 17 + 3, so a
                // request starts and isLoadMore blocks repeats until the response arrives.
                if (!isLoadMore && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    isLoadMore = true;
                    requestNewData();
                }
            }
        });
    }

    private void requestNewData() {
        // A null entry marks the loading row; getItemViewType turns it into VIEW_TYPE_LOADING, and
        // onGetApiData removes it as the last element.
        mListTeacher.add(null);
        notifyItemInserted(mListTeacher.size() - 1);
        new ApiProcessUtils().getTeacher(mContext, ListTeacherAdapter.this,
                101, page);
        mPageRequestPending = true;
        page++;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType only yields the two types above, so this null is never reached from it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;

            final Teacher obj = mListTeacher.get(position);
            // The expanded state lives on the Teacher object, so a recycled holder shows each
            // teacher's own state.
            holder.layoutDetail.setVisibility(obj.isExpanded() ? View.VISIBLE : View.GONE);
            holder.itemView.setActivated(obj.isExpanded());

            ImageLoader.getInstance().displayImage(obj.getAvatarUrl(), holder.imvAvatar, options, animateFirstListener);
            holder.txtName.setText(obj.getName());
            holder.txtType.setText(obj.getType());
            holder.txtRating.setText(String.valueOf(obj.getRating()));
            holder.lyStatus.setVisibility(obj.isOnline() ? View.VISIBLE : View.GONE);
            holder.txtCost.setText(obj.getCost() + " coins/phút");
            holder.imvFavorite.setImageResource(obj.isFavorite() ? R.drawable.ic_favorite : R.drawable.ic_un_favorite);

            ArrayList<String> mVals = new ArrayList<>();
            for (TeacherSkill skill : obj.getSkills()) {
                mVals.add(skill.getSkillName());
            }
            // The tag adapter is set on every bind, so a recycled holder shows this teacher's tags.
            holder.lySkill.setAdapter(new TagAdapter<String>(mVals) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) mInflater.inflate(R.layout.item_advantage,
                            holder.lySkill, false);
                    tv.setText(String.valueOf(s));
                    return tv;
                }
            });
            obj.setInitSkill(true);
            // The lambdas capture the position from this bind.
            holder.itemView.setOnClickListener(view -> {
                obj.setExpanded(!obj.isExpanded());
                // Starts a 120ms auto transition on the whole list before the rebind, so the
                // detail panel animates open or shut.
                TransitionManager.beginDelayedTransition(recyclerView,
                        new AutoTransition().setDuration(120).setInterpolator(
                                AnimationUtils.loadInterpolator(mContext, android.R.interpolator.fast_out_slow_in)));
                notifyItemChanged(position);
                // Only the last teacher row reports onExpand, and it always passes true, even when
                // collapsing; with 10 entries that is position 9.
                if (position != RecyclerView.NO_POSITION && position >= (mListTeacher.size() - 1)) {
                    mListener.onExpand(position, true);
                }
            });
            holder.imgCall.setOnClickListener(v -> {
                mListener.onCall(position);
            });
            holder.imgDetail.setOnClickListener(v -> {
                mListener.onTeacherDetail(obj);
            });
            holder.imvFavorite.setOnClickListener(view -> {
                mImvFavorite = holder.imvFavorite;
                mFavoritePosition = position;
                // add is 1 when the teacher was not a favorite and 0 when it was; the icon changes
                // before the server answers, and onGetApiData reverts it on failure.
                int add = 1;
                if (obj.isFavorite()) {
                    add = 0;
                }
                obj.setFavorite(!obj.isFavorite());
                mImvFavorite.setImageResource(
                        obj.isFavorite() ? R.drawable.ic_favorite : R.drawable.ic_un_favorite);
                new ApiProcessUtils().addTeacherFavorite(mContext, ListTeacherAdapter.this, 102, obj.getId(), add);
            });
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mListTeacher.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mListTeacher.size();
    }

    @Override
    public void onGetApiData(Object obj, int process) {
        ((Activity) mContext).runOnUiThread(() -> {
            // Page response. Example: 10 teachers plus the placeholder; the placeholder goes,
            // leaving 10, and 5 new teachers are inserted as positions 10 to 14.
            if (process == 101) {
                mPageRequestPending = false;
                if (mDiscardPendingPage) {
                    // The list was swapped while this page was loading; the new list has no placeholder.
                    mDiscardPendingPage = false;
                    isLoadMore = false;
                    return;
                }
                ArrayList<Teacher> arrayTeacher = (ArrayList<Teacher>) obj;
                if (mContext != null) {
                    mListTeacher.remove(mListTeacher.size() - 1);
                }
                // the removed loading item sat at the old last index, which is now the size
                notifyItemRemoved(mListTeacher.size());
                if (arrayTeacher.size() > 0) {
                    int startIndex = mListTeacher.size();
                    mListTeacher.addAll(arrayTeacher);
                    notifyItemRangeInserted(startIndex, arrayTeacher.size());
                    isLoadMore = false;
                } else {
                    isLoadMore = true;
                }
            }
            // Favorite response: obj is a Boolean, and false flips the remembered teacher back and
            // redraws its icon if one was stored.
            if (process == 102) {
                boolean result = (boolean) obj;
                if (!result) {
                    mListTeacher.get(mFavoritePosition).setFavorite(!mListTeacher.get(mFavoritePosition).isFavorite());
                    if (mImvFavorite != null) {
                        notifyItemChanged(mFavoritePosition);
                    }
                }
            }
        });
    }

    /**
     * Returns the live list the adapter reads from, so changes to it affect the rows shown.
     */
    public ArrayList<Teacher> getArrayList() {
        return mListTeacher;
    }

    /**
     * Swaps in a new list, resets the page counter and allows loading further pages again.
     */
    public void refreshList(ArrayList<Teacher> arrayList) {
        this.page = 2;
        if (mPageRequestPending) {
            mDiscardPendingPage = true;
        } else {
            isLoadMore = false;
        }
        this.mListTeacher = arrayList;
        notifyDataSetChanged();
    }

    public interface TeacherListCallback {

        void onCall(int position);

        void onTeacherDetail(Teacher teacher);

        void onExpand(int position, boolean isExpand);
    }

    /**
     * View holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtType;
        private TextView txtRating;
        private TextView txtCost;
        private ImageView imvAvatar;
        private ImageView imvFavorite;
        private TagFlowLayout lySkill;
        private LinearLayout layoutDetail;
        private ImageView imgDetail;
        private ImageView imgCall;
        private FrameLayout lyStatus;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
            txtType = itemView.findViewById(R.id.txt_type);
            txtCost = itemView.findViewById(R.id.txt_cost);
            imvAvatar = itemView.findViewById(R.id.imv_avatar);
            imvFavorite = itemView.findViewById(R.id.imv_favorite);
            lySkill = itemView.findViewById(R.id.ly_skills);
            txtRating = itemView.findViewById(R.id.txt_rating);
            layoutDetail = itemView.findViewById(R.id.ly_detail);
            imgDetail = itemView.findViewById(R.id.img_detail);
            imgCall = itemView.findViewById(R.id.img_call);
            lyStatus = itemView.findViewById(R.id.ly_status);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        }
    }
}
