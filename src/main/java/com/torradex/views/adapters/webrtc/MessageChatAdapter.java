/*
 * Shows chat messages as bubbles in a RecyclerView, one row per Message in the supplied list. Each
 * bind rebuilds the bubble's layout rules because a recycled row can have held a message of the
 * other kind. The user's own messages sit on the right with a dark tint, white text and no avatar.
 * Other people's messages sit to the right of an avatar column with a light tint and dark text.
 */
package com.torradex.views.adapters.webrtc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.stringee.Message;
import com.torradex.utils.CommonUtils;

import java.util.ArrayList;

public class MessageChatAdapter extends RecyclerView.Adapter<MessageChatAdapter.ViewHolder> {

    private ArrayList<Message> mMessageArr;
    private Context mContext;

    public MessageChatAdapter(Context context, ArrayList<Message> arrayList) {
        this.mContext = context;
        // The list is held by reference, so changes made by the caller appear after a notify call.
        this.mMessageArr = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stringee_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = mMessageArr.get(position);

        if (message.isMine()) {
            holder.imvAvatar.setVisibility(View.GONE);
            // Fresh params are built each time so that the RIGHT_OF rule from the other branch
            // cannot linger on a recycled row.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The 10dp right and 50dp left margins keep own bubbles off the left side, mirroring
            // the margins used for incoming messages.
            params.rightMargin = CommonUtils.convertDpToPx(10, mContext);
            params.leftMargin = CommonUtils.convertDpToPx(50, mContext);
            holder.txtContent.setLayoutParams(params);
            holder.txtContent.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black_tran_50)));
            holder.txtContent.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {
            // A shown avatar is 35x35dp. Without it the view becomes INVISIBLE and 2dp tall but
            // keeps its 35dp width, so the bubble stays lined up with rows that show an avatar
            // without adding height.
            if (message.isShowAvatar()) {
                holder.imvAvatar.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imvAvatar.getLayoutParams();
                layoutParams.width = CommonUtils.convertDpToPx(35, mContext);
                layoutParams.height = CommonUtils.convertDpToPx(35, mContext);
                holder.imvAvatar.setLayoutParams(layoutParams);
            } else {
                holder.imvAvatar.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imvAvatar.getLayoutParams();
                layoutParams.width = CommonUtils.convertDpToPx(35, mContext);
                layoutParams.height = CommonUtils.convertDpToPx(2, mContext);
                holder.imvAvatar.setLayoutParams(layoutParams);
            }
            // The avatar image is loaded even when the view is invisible.
            CommonUtils.imageLoader(holder.imvAvatar, message.getAvatar());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Puts the bubble next to the avatar view, whose width is fixed at 35dp above in both
            // cases.
            params.addRule(RelativeLayout.RIGHT_OF, R.id.img_avatar);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = CommonUtils.convertDpToPx(50, mContext);
            params.leftMargin = CommonUtils.convertDpToPx(10, mContext);
            holder.txtContent.setLayoutParams(params);
            holder.txtContent.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.grey_200)));
            holder.txtContent.setTextColor(mContext.getResources().getColor(R.color.grey_900));

        }
        holder.txtContent.setText(message.getContent());
    }

    @Override
    public int getItemCount() {
        return mMessageArr.size();
    }

    /**
     * View holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtContent;
        private ImageView imvAvatar;

        ViewHolder(View itemView) {
            super(itemView);
            imvAvatar = itemView.findViewById(R.id.img_avatar);
            txtContent = itemView.findViewById(R.id.txt_content);
        }
    }
}
