/*
 * Shows subtitle rows, each with English text, Vietnamese text and a LayoutMediaPlayer control,
 * and plays each row's audio clip through one ExoPlayerAsynTask shared by all rows. Tapping a
 * control releases any earlier playback, installs fresh listeners and starts the player at that
 * row's start time. Player callbacks write a MediaState into the Subtitles item and call
 * notifyItemChanged, so onBindViewHolder redraws the control from the stored state. oldPosition
 * remembers the row that last reached Preparing or Start, so that row can be reset to None when
 * another row begins. A seeking listener stops playback 200 ms before the row's end time.
 */
package com.torradex.views.adapters.highlight;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Subtitles;
import com.torradex.models.enums.MediaState;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer;

import java.util.ArrayList;

public class SeekingAdapter extends RecyclerView.Adapter<SeekingAdapter.ViewHolder> {
    private Context mContext;
    ArrayList<Subtitles> mList;
    ExoPlayerAsynTask player;
    /**
     * -1 means no row has reached Preparing or Start yet; the callbacks set it to the row they
     * report on.
     */
    int oldPosition = -1;

    public SeekingAdapter(Context mContext, ArrayList<Subtitles> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // Created once per adapter and reused for every row, so only one clip plays at a time.
        player = new ExoPlayerAsynTask(mContext);
    }

    public ExoPlayerAsynTask getPlayer() {
        return player;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_seeking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The state stored in the model decides how the control is drawn, so each player callback
        // takes effect on the rebind that notifyItemChanged triggers.
        switch (mList.get(position).getMediaState()) {
            case None:
                holder.imvMusic.changeState(MediaState.None);
                // Returning to None stops the control's timer and clears the saved progress, so
                // the next start on this row counts from zero.
                holder.imvMusic.cancelTimer();
                mList.get(position).setCurrentTime(0);
                break;
            // Initialized has no break and falls through to Preparing, so the control ends up in
            // the Preparing state.
            case Initialized:
                holder.imvMusic.changeState(MediaState.Initialized);
            case Preparing:
                holder.imvMusic.changeState(MediaState.Preparing);
                break;
            case Start:
                Log.e("Position", mList.get(position).getCurrentTime() + "");
                // The duration is end minus start minus 200 ms, which matches the point where the
                // seek listener stops the player. For example, start 1000 and end 4500 give 3300.
                // The callback saves progress into the item so a later Resume can continue from
                // it.
                holder.imvMusic.start((int) (mList.get(position).getEndTime() - mList.get(position).getStartTime() - 200), mList.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
                    @Override
                    public void onCurrent(int current) {
                        mList.get(position).setCurrentTime(current);
                    }
                });
                break;
            case Pause:
                holder.imvMusic.changeState(MediaState.Pause);
                break;
            case Resume:
                // Uses the same duration as Start and passes the saved current time, so the timer
                // picks up where it paused.
                holder.imvMusic.resume((int) (mList.get(position).getEndTime() - mList.get(position).getStartTime() - 200), mList.get(position).getCurrentTime(), new LayoutMediaPlayer.OnMediaPlayerCallback() {
                    @Override
                    public void onCurrent(int current) {
                        mList.get(position).setCurrentTime(current);
                    }
                });
                break;
            case End:
                holder.imvMusic.changeState(MediaState.End);
                break;
            case Error:
                holder.imvMusic.changeState(MediaState.Error);
                break;
        }
        holder.txtEnSub.setText(mList.get(position).getEnglish());
        holder.txtViSub.setText(mList.get(position).getVietnamese());
        // The listeners below capture the position from this bind. A later rebind of the same
        // holder replaces this click listener with one for the new position.
        holder.imvMusic.setOnClickListener(v -> {
            // Releases only when some row has played before and the shared player is not idle.
            if (oldPosition != -1 && player.getMediaState() != MediaState.None) {
                //stop and release file old
                player.release();
            }
            holder.imvMusic.cancelTimer();
            player.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
                @Override
                public void onMediaPrepare() {
                    // When a different row begins, the previous row is set back to None so its
                    // control stops and resets.
                    if (oldPosition != -1 && oldPosition != position) {
                        mList.get(oldPosition).setMediaState(MediaState.None);
                        notifyItemChanged(oldPosition);
                    }
                    mList.get(position).setMediaState(MediaState.Preparing);
                    notifyItemChanged(position);
                    oldPosition = position;
                }

                @Override
                public void onMediaStart() {
                    if (oldPosition != -1 && oldPosition != position) {
                        mList.get(oldPosition).setMediaState(MediaState.None);
                        notifyItemChanged(oldPosition);
                    }
                    mList.get(position).setMediaState(MediaState.Start);
                    notifyItemChanged(position);
                    oldPosition = position;
                }

                @Override
                public void onMediaPause() {

                }

                @Override
                public void onMediaResume() {
                }

                @Override
                public void onMediaStop() {
                    // After a stop the row returns to idle with zero progress, ready to start over
                    // on the next tap.
                    mList.get(position).setMediaState(MediaState.None);
                    mList.get(position).setCurrentTime(0);
                    notifyItemChanged(position);
                }

                @Override
                public void onMediaError(String s) {
                    mList.get(position).setMediaState(MediaState.Error);
                    notifyItemChanged(position);
                }
            });
            player.setOnMediaSeekingListener(new ExoPlayerAsynTask.MediaSeekingListener() {
                @Override
                public void onSeek(long currentPosition) {
                    // Compares the player position with the row's end time less 200 ms. For
                    // example, end 4500 stops playback once the position reaches 4300.
                    if (currentPosition >= mList.get(position).getEndTime() - 200) {
                        player.stop();
                    }
                }
            });
            // Progress is cleared before starting. The start time is cast from long to int
            // milliseconds for the player.
            mList.get(position).setCurrentTime(0);
            player.start(mList.get(position).getMediaUrl(), (int) mList.get(position).getStartTime());
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public ArrayList<Subtitles> getList() {
        return mList;
    }

    /**
     * Releases the shared player; every row's playback goes through it.
     */
    public void releseSound() {
        if (player != null)
            player.release();
    }

    /**
     * Caches the two subtitle text views and the media control, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LayoutMediaPlayer imvMusic;
        private TextView txtEnSub;
        private TextView txtViSub;

        ViewHolder(View itemView) {
            super(itemView);
            txtEnSub = itemView.findViewById(R.id.txt_en_sub);
            txtViSub = itemView.findViewById(R.id.txt_vi_sub);
            imvMusic = itemView.findViewById(R.id.img_music);
        }
    }

    public interface OnPlayerStateChangeListener {
        void onPlay();

        void onComplete();
    }

}
