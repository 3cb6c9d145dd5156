/*
 * Shows a reading passage as paragraphs of English text with an optional translation line, in a
 * serif font whose size can be stepped up and down and is saved to preferences. In single-language
 * mode every English word becomes a clickable span. Tapping a word opens a dialog for a saved
 * vocabulary entry, or else requests a translation and opens a SurveyDialog for adding it. Saved
 * vocabulary is fetched under request code 101 at construction and again after each add, and
 * highlights matching words. Translation results arrive under code 102. The context must be an
 * AppCompatActivity.
 */
package com.torradex.views.adapters.skills.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.models.read.ReadContent;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.torradex.views.widgets.dialog.VocalHighLightDialog;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public class ReadAdapter extends RecyclerView.Adapter<ReadAdapter.ViewHolder> implements
        SurveyDialog.AddWordListener, OnGetApiDataListener {
    private Context mContext;
    private OnItemClickListener mListener;
    private ArrayList<ReadContent> mListReadContent;
    /**
     * Null until the first 101 response arrives, so both the click code and the drawing code check
     * for null.
     */
    private ArrayList<Vocabulary> mListVocal;
    private String mPostId;
    private SharePreference mPref;
    /**
     * Always starts at 16 and is written to preferences only when zooming. Zoom in steps while the
     * size is at most 20, so the top is 21. Zoom out steps while it is at least 12, so the bottom
     * is 11.
     */
    private int mTextSize = 16;
    private boolean mIsBilingual = false;
    /**
     * Contraction suffixes that are cut off a word before it becomes clickable.
     */
    private String[] patten = new String[]{"'s", "'re", "'ve", "'d", "'ll", "'m"};

    public ReadAdapter(Context context, OnItemClickListener mListener, ArrayList<ReadContent> mList, String postId) {
        this.mContext = context;
        this.mListener = mListener;
        this.mListReadContent = mList;
        this.mPostId = postId;
        mPref = new SharePreference(context);
        // The saved-vocabulary request starts as soon as the adapter is built; its result comes
        // back through onGetApiData under code 101.
        new ApiProcessUtils().getAdvanceNewWord(context, this, 101, mPostId, null);
    }

    /**
     * Replaces only the content list; the fetched vocabulary stays as it is.
     */
    public void refreshList(ArrayList<ReadContent> mList) {
        this.mListReadContent = mList;
        notifyDataSetChanged();
    }

    public ArrayList<ReadContent> getList() {
        return mListReadContent;
    }

    @Override
    public ReadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_reading, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReadAdapter.ViewHolder holder, int position) {
        ReadContent mReadContent = mListReadContent.get(position);
        // The tooltip is anchored to the first row's English text and is requested again whenever
        // row 0 is bound.
        if (position == 0) {
            CommonUtils.showToolTipCircle(mContext, holder.txtEn,
                    mContext.getResources().getString(R.string.tool_tip_3), "tool_tip_3", null);
        }
        // The font asset is loaded again on every bind.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "NotoSerif_Regular.ttf");
        holder.txtEn.setTypeface(typeface);
        holder.txtVi.setTypeface(typeface);
        holder.txtEn.setTextSize(mTextSize);
        holder.txtVi.setTextSize(mTextSize);
        holder.txtEn.setText(mReadContent.getEnglish());
        // In bilingual mode the English text stays plain, with no word spans; the spans are only
        // added in single-language mode.
        if (mIsBilingual) {
            holder.txtVi.setVisibility(View.VISIBLE);
            holder.txtVi.setText(mReadContent.getVietnamese());
        } else {
            holder.txtVi.setVisibility(View.GONE);
            selectionNewWord(holder.txtEn);
        }
    }

    public void setZoomIn() {
        if (mTextSize <= 20) {
            mTextSize++;
            mPref.saveFontSize(mTextSize);
            notifyDataSetChanged();
        }
    }

    public void setZoomOut() {
        if (mTextSize >= 12) {
            mTextSize--;
            mPref.saveFontSize(mTextSize);
            notifyDataSetChanged();
        }
    }

    public void setBilingual(boolean isBilingual) {
        this.mIsBilingual = isBilingual;
        notifyDataSetChanged();
    }

    // Makes every word clickable, cutting English contraction suffixes off the word
    private void selectionNewWord(TextView textView) {
        CharSequence text = textView.getText();
        // The view's text is replaced with the trimmed copy, so span offsets are counted in the
        // trimmed string.
        String originalText =  text.toString().trim();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type is what allows the following getText to be cast to Spannable.
        textView.setText(originalText, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) textView.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(originalText);
        int start = iterator.first();
        // Walks each pair of neighbouring word boundaries. The pieces include spaces and
        // punctuation, which the first-character test then skips.
        for (int end = iterator.next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()) {
            String word = originalText.substring(start, end).toLowerCase();
            if (Character.isLetterOrDigit(word.charAt(0))) {
                for (int i = 0; i < patten.length; i++) {
                    // For example, "John's" lowercases to "john's", which contains "'s". Splitting
                    // gives "john", and end drops by 2, so the span covers only "John". Any suffix
                    // found anywhere in the word is cut.
                    if (word.contains(patten[i])) {
                        word = word.split(patten[i])[0];
                        end = start + word.length();
                    }
                }
                spans.setSpan(getClickableSpan(word), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private ClickableSpan getClickableSpan(final String word) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A saved word is matched without regard to case and opens its dialog. Any other
                // word is sent for translation under code 102.
                if (mListVocal != null) {
                    for (Vocabulary mVocabulary : mListVocal) {
                        if (word.toLowerCase().equals(mVocabulary.getWord().toLowerCase())) {
                            showHighLightDialog(mVocabulary);
                            return;
                        }
                    }
                }
                new ApiProcessUtils().translateVocabulary(mContext, ReadAdapter.this, 102, word);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline and colour. A saved word also gets a yellow
                // background, and this is recomputed on each redraw, so highlights follow the
                // refreshed vocabulary list.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mContext.getResources().getColor(R.color.black));
                // Highlights words already saved as vocabulary
                if (mListVocal != null) {
                    for (Vocabulary mVocabulary : mListVocal) {
                        if (word.toLowerCase().equals(mVocabulary.getWord().toLowerCase())) {
                            ds.bgColor = mContext.getResources().getColor(R.color.yellow_200);
                            return;
                        }
                    }
                }
            }
        };
    }

    private void showHighLightDialog(Vocabulary mVocabulary) {
        VocalHighLightDialog mDialog = new VocalHighLightDialog();
        mDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        Bundle bundle = new Bundle();
        // The vocabulary entry travels under the key "111". The dialog cannot be cancelled, and it
        // is committed even if the activity state has already been saved.
        bundle.putSerializable("111", mVocabulary);
        mDialog.setArguments(bundle);
        mDialog.setCancelable(false);
        // This cast requires the adapter's context to be an AppCompatActivity.
        FragmentTransaction transaction = (((AppCompatActivity) mContext).getSupportFragmentManager()).beginTransaction();
        transaction.add(mDialog, "tag");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getItemCount() {
        return mListReadContent.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onGetApiData(Object response, int requestCode) {
        // The vocabulary list is replaced, and the refresh is run through runOnUiThread, which
        // requires the context to be an Activity.
        if (requestCode == 101) {
            mListVocal = (ArrayList<Vocabulary>) response;
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(() -> notifyDataSetChanged());
            }
        } else if (requestCode == 102) {
            // Builds the add-word dialog from the lesson type SKILL_ADVANCE, the post id and the
            // translated word.
            Vocabulary mVocabulary = (Vocabulary) response;
            SurveyDialog mDialog = new SurveyDialog();
            mDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
            Bundle bundle = new Bundle();
            bundle.putString("111", LessonType.SKILL_ADVANCE.toString());
            bundle.putString("112", mPostId);
            bundle.putSerializable("Word", mVocabulary);
            mDialog.setArguments(bundle);
            mDialog.setCancelable(false);
            FragmentTransaction transaction = (((AppCompatActivity) mContext).getSupportFragmentManager()).beginTransaction();
            transaction.add(mDialog, "tag");
            transaction.commitAllowingStateLoss();
            // The listener is attached after commit, and because the commit is carried out later
            // rather than at once, it is in place before the dialog runs.
            mDialog.setOnCallBack(this);
        }
    }

    @Override
    public void onAddWord(boolean isCheck) {
        // Passes the flag to the screen's listener and fetches the vocabulary again, so a newly
        // added word gets highlighted.
        mListener.onItemClick(isCheck);
        new ApiProcessUtils().getAdvanceNewWord(mContext, this, 101, mPostId, null);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtEn, txtVi;

        ViewHolder(View view) {
            super(view);
            txtEn = view.findViewById(R.id.txt_en);
            txtVi = view.findViewById(R.id.txt_vi);
        }
    }
}
