/*
 * Shows one Skill as a card with its title, percent text, progress bar and an icon and bar colour
 * chosen by skill type and enabled state. The Skill goes into the arguments in newInstance, is
 * read back in onCreate, and is bound to the views when onCreateView calls initComponent.
 * refreshPercent can later redraw the percent from the same Skill object once the views exist.
 * Taps on the icon reach onClick through CustomClick. An enabled skill is handed to the listener,
 * and anything else shows a toast.
 */
package com.torradex.fragments.skills;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.lesson.Skill;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;

public class SkillFragment extends Fragment implements CustomClick.OnClickListener {

    /**
     * Set from the arguments in onCreate; every value drawn in initComponent and the click
     * decision in onClick come from it.
     */
    private Skill mSkill;
    private ImageView imvSkill, imvDotsLeft, imvDotsRight;
    private TextView txtSkill, txtPercent;
    private ProgressBar progressBar;
    private FrameLayout lyItem;
    private Context mContext;

    /**
     * Receives the Skill when an enabled skill's icon is tapped; while it is null, taps fall
     * through to the toast.
     */
    private OnItemClickListener mListener;

    /**
     * Set to this fragment in onCreate and passed to CustomClick as the target for icon clicks.
     */
    private SkillFragment mThis;

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The Skill is stored in the arguments bundle under "111" (so it must be Serializable),
     * letting onCreate recover it also when the framework recreates the fragment.
     */
    public static SkillFragment newInstance(Skill skill) {
        SkillFragment fragment = new SkillFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", skill);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the percent again from the shared Skill, so a caller can change that object and call
     * this to redraw, e.g. percent 40 gives "40%" and bar progress 40; before onCreateView has run
     * txtPercent is null and nothing happens, and unlike initComponent the text is set even for a
     * disabled skill.
     */
    public void refreshPercent() {
        if (txtPercent != null && mSkill != null) {
            txtPercent.setText(mSkill.getPercent() + "%");
            progressBar.setProgress(mSkill.getPercent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (fragment not built by newInstance) mSkill stays null.
        if (getArguments() != null) {
            mSkill = (Skill) getArguments().getSerializable("111");
        }
        // The host activity, used later for colour lookups and toasts.
        mContext = getActivity();
        mThis = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.item_skill, container, false);
        initComponent(view);
        return view;
    }

    private void initComponent(View view) {

        lyItem = view.findViewById(R.id.ly_item);

        txtSkill = view.findViewById(R.id.txt_skill);
        imvSkill = view.findViewById(R.id.imv_skill);
        imvDotsLeft = view.findViewById(R.id.imv_dots_left);
        imvDotsRight = view.findViewById(R.id.imv_dots_right);
        progressBar = view.findViewById(R.id.progress_bar);
        txtPercent = view.findViewById(R.id.txt_percent);

        // Both dot images start hidden and are shown only when the Skill asks for them, so the
        // layout's default visibility never decides.
        imvDotsLeft.setVisibility(View.GONE);
        imvDotsRight.setVisibility(View.GONE);

        if (mSkill.isShowDotsLeft()) {
            imvDotsLeft.setVisibility(View.VISIBLE);
        }

        if (mSkill.isShowDotsRight()) {
            imvDotsRight.setVisibility(View.VISIBLE);
        }

        txtSkill.setText(mSkill.getTitle());

        // A disabled skill keeps whatever percent text the layout has, while the bar below still
        // shows the percent.
        if (mSkill.isEnable()) {
            txtPercent.setText(mSkill.getPercent() + "%");
        }


        progressBar.setProgress(mSkill.getPercent());

        // Defaults for the shared icons; note read starts from the inactive icon and switches to
        // active when enabled, while the others start active and switch to inactive when disabled.
        int readIc = R.drawable.ic_read;
        int listenIc = R.drawable.ic_listen_active;
        int vocalIc = R.drawable.ic_vocal_active;

        // Each case picks the icon by isEnable and tints the progress bar per type; a type not
        // listed keeps the layout's icon and tint.
        switch (mSkill.getTypeId()) {
                case vocabulary:
                    if (!mSkill.isEnable()) {
                        vocalIc = R.drawable.ic_vocal;
                    }
                    imvSkill.setImageResource(vocalIc);
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.purple_200));
                    break;
                case special_vocabulary:
                    if (!mSkill.isEnable()) {
                        vocalIc = R.drawable.ic_vocal;
                    }
                    imvSkill.setImageResource(vocalIc);
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.purple_200));
                    break;
                case grammar:
                    int grammarIc = R.drawable.ic_grammar_active;
                    if (!mSkill.isEnable()) {
                        grammarIc = R.drawable.ic_grammar;
                    }
                    imvSkill.setImageResource(grammarIc);
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.dark_purple_300));
                    break;
                case listen:
                    if (!mSkill.isEnable()) {
                        listenIc = R.drawable.ic_listen;
                    }
                    imvSkill.setImageResource(listenIc);
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.orange_400));
                    break;
                case TOEIC:
                    if (!mSkill.isEnable()) {
                        listenIc = R.drawable.ic_listen;
                    }
                    imvSkill.setImageResource(listenIc);
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.orange_400));
                    break;
                case read:
                    if (mSkill.isEnable()) {
                        readIc = R.drawable.ic_read_active;
                    }
                    imvSkill.setImageResource(readIc);

                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.green_300));
                    break;
                case listen_converstation:
                    int converstationIc = R.drawable.ic_listen_converstation;

                    // This type never shows the percent text, even when enabled.
                    txtPercent.setVisibility(View.GONE);

                    if (!mSkill.isEnable()) {
                        converstationIc = R.drawable.ic_read;
                    }
                    imvSkill.setImageResource(converstationIc);

                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.green_300));
                    break;
                case simulator:
                    int converstationIc2 = R.drawable.ic_converstation_active;
                    if (!mSkill.isEnable()) {
                        converstationIc2 = R.drawable.ic_converstation;
                    }
                    imvSkill.setImageResource(converstationIc2);

                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.teal_A400));
                    break;
                case speak:
                    int speakIc = R.drawable.ic_talk_active;
                    if (!mSkill.isEnable()) {
                        speakIc = R.drawable.ic_talk;
                    }
                    imvSkill.setImageResource(speakIc);

                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.light_blue_A400));
                    break;
                case write:
                    int writeIc = R.drawable.ic_write_active;
                    if (!mSkill.isEnable()) {
                        writeIc = R.drawable.ic_write;
                    }
                    imvSkill.setImageResource(writeIc);

                    progressBar.setProgressTintList(ContextCompat.getColorStateList(mContext, R.color.teal_A700));
                    break;

        }

        // Routes clicks on the skill icon to onClick below.
        if (mThis != null) new CustomClick(mThis).setView(imvSkill);

    }

    @Override
    public void onClick(View v) {
        // Only the icon is handled; an enabled skill with a listener is forwarded, while a
        // disabled skill, or an enabled one with no listener set, gets the short toast.
        if (v == imvSkill) {
            if (mSkill.isEnable() && mListener != null) {
                mListener.onItemClick(mSkill);
            } else {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast2));
            }
        }
    }

    /**
     * Returns the item's root container, which is null until onCreateView has run.
     */
    public View getCardView() {
        return lyItem;
    }
}
