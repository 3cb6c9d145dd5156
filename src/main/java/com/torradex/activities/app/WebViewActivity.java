/*
 * In-app browser screen with saved back and forward history, recent-search suggestions and
 * tap-to-translate. Two URL lists drive navigation: mStackUrlArr ends with the page now shown, and
 * mCacheUrlArr holds the same entries plus any pages the user can go forward to. Both lists are
 * loaded from SharePreference in onCreate and written back in onStop. A single tap on the page
 * captures the window as a bitmap and feeds it to a TextRecognizer, whose receiveDetections finds
 * the word under the tap, checks it in the local dictionary and requests a translation; the reply
 * arrives in onGetApiData and opens a SurveyDialog.
 */
package com.torradex.activities.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Vocabulary;
import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.databases.dictionary.DictionaryHelper;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.webview.SearchAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.MyWebViewClient;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements CustomClick.OnClickListener, MyWebViewClient.StackUrlListener,
        Detector.Processor<TextBlock>, View.OnTouchListener, OnGetApiDataListener, SurveyDialog.AddWordListener, OnItemClickListener {

    private ProgressBar progressBar;
    private ImageView imvBack, imvNext, imvMenu, imvHome;
    private WebView webView;
    private EditText edtSearch;
    private RecyclerView rvSearch;
    /**
     * Back history: the last entry is the current page, and a size above 1 means back is possible.
     */
    private ArrayList<String> mStackUrlArr;
    /**
     * Full history including forward pages; forward is possible while this list is longer than
     * mStackUrlArr.
     */
    private ArrayList<String> mCacheUrlArr;
    /**
     * Up to five recent searches shown in rvSearch; onItemClick picks from it by position.
     */
    private ArrayList<String> mSearchArr;
    private SearchAdapter mSearchAdapter;
    private SharePreference mPref;
    private WebViewActivity mThis;
    /**
     * Set when MyWebViewClient reports a link navigation, so the tap that caused it is not also
     * handled as a word tap.
     */
    private boolean isOverrideUrlClick = false;
    private TextRecognizer mTextRecognizer;
    /**
     * Raw screen coordinates of the last confirmed single tap, read later by receiveDetections.
     */
    private int mRawX = 0, mRawY = 0;
    private GestureDetector mGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mThis = this;
        mPref = new SharePreference(this);
        mStackUrlArr = mPref.getAllStackUrl();
        mCacheUrlArr = mPref.getAllCacheUrl();
        initComponent();
    }

    private void initComponent() {
        progressBar = findViewById(R.id.progress_bar);
        edtSearch = findViewById(R.id.edt_search);
        imvBack = findViewById(R.id.imv_back);
        imvNext = findViewById(R.id.imv_next);
        imvHome = findViewById(R.id.imv_home);
        imvMenu = findViewById(R.id.imv_menu);
        webView = findViewById(R.id.web_view);
        rvSearch = findViewById(R.id.rv_search);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(imvBack);
        customClick.setView(imvNext);
        customClick.setView(imvMenu);
        customClick.setView(imvHome);

        edtSearch.setOnTouchListener(this);

        rvSearch.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(mThis);
        rvSearch.setLayoutManager(llm);
        // mSearchArr is not filled yet here; showSearchView supplies the list later through
        // refresh.
        mSearchAdapter = new SearchAdapter(mThis, mThis, mSearchArr);
        rvSearch.setAdapter(mSearchAdapter);

        // On Done the typed text is saved as a search, loaded and pushed to history; a new entry
        // leaves nothing to go forward to, so back is enabled and next disabled.
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String input = edtSearch.getText().toString().trim();
                if (!input.isEmpty()) {
                    saveSearchUrl();
                }
                goUrl(input, true);
                if (!input.isEmpty()) {
                    enableView(imvBack);
                    disableView(imvNext);
                }
                exitSearchView();

                return true;
            }

            return false;
        });

        webView.setOnTouchListener(this);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new MyWebViewClient(this, edtSearch, progressBar));

        // Restores the last page without pushing it again, since it is already the last stack
        // entry; e.g. stack [A,B] with cache [A,B,C] reloads B with both back and next enabled.
        if (mStackUrlArr.size() > 0) {
            goUrl(mStackUrlArr.get(mStackUrlArr.size() - 1), false);
            if (mStackUrlArr.size() > 1) {
                enableView(imvBack);
            }
            if (mStackUrlArr.size() < mCacheUrlArr.size()) {
                enableView(imvNext);
            }
        } else {
            // With no saved history a default start page opens and becomes the first stack entry.
            goUrl("https://google.vn", true);
        }

        // Recognition results go to this activity's receiveDetections, and the gesture detector
        // supplies the taps that start recognition.
        mTextRecognizer = new TextRecognizer.Builder(this).build();
        mTextRecognizer.setProcessor(this);
        mGestureDetector = new GestureDetector(this, new CaptureGestureListener());
    }

    /**
     * Keeps recent searches newest first with no duplicates; a word already stored stays where it
     * is. When the list already holds more than 100 entries, its last entry is dropped before the
     * new word goes in at index 0.
     */
    private void saveSearchUrl() {
        boolean isPart = false;
        ArrayList<String> searchArr = mPref.getSearchUrl();
        String word = edtSearch.getText().toString().trim();
        for (String search : searchArr) {
            if (search.equals(word)) {
                isPart = true;
                break;
            }
        }
        if (!isPart) {
            if (searchArr.size() > 100) {
                searchArr.remove(searchArr.size() - 1);
            }
            searchArr.add(0, word);
            mPref.saveSearchUrl(searchArr);
        }
    }

    @Override
    public void onItemClick(Object object) {
        goUrl(mSearchArr.get((int) object), true);
        exitSearchView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both lists are saved on every stop, so the next onCreate resumes the same page and
        // history.
        mPref.saveCacheUrl(mCacheUrlArr);
        mPref.saveStackUrl(mStackUrlArr);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTextRecognizer != null) {
            mTextRecognizer.release();
        }
    }

    private void goUrl(String url, boolean isAddToStack) {
        CommonUtils.hideKeyboard(edtSearch);
        // Empty input only shows a Toast; history and the WebView stay unchanged.
        if (url.isEmpty()) {
            Toast.makeText(this, "Please enter url", Toast.LENGTH_SHORT).show();
            return;
        }
        // Input that does not start with http is treated as search terms and appended to a search
        // URL, so typing cat opens the results for cat.
        if (!url.startsWith("http")) {
            url = "https://www.google.com.vn/search?q=" + Uri.encode(url);
        }

        if (isAddToStack) {
            addStackUrl(url);
        }
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The field shows the final URL, including the search-URL form.
        edtSearch.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideKeyboard(edtSearch);
        if (v == imvBack) {
            // Back pops the current page and reloads the new last entry without pushing it;
            // mCacheUrlArr keeps the popped page, so next can return to it.
            if (mStackUrlArr.size() > 1) {
                mStackUrlArr.remove(mStackUrlArr.size() - 1);
                goUrl(mStackUrlArr.get(mStackUrlArr.size() - 1), false);
                enableView(imvNext);
                if (mStackUrlArr.size() == 1) {
                    disableView(imvBack);
                }
            }
        }
        if (v == imvNext) {
            if (mStackUrlArr.size() < mCacheUrlArr.size()) {
                // The forward page is the cache entry just past the end of the stack, e.g. stack
                // [A] with cache [A,B,C] gives B; it is pushed after loading so the two lists stay
                // in step.
                String url = mCacheUrlArr.get(mStackUrlArr.size());
                goUrl(url, false);
                mStackUrlArr.add(url);
                enableView(imvBack);
                if (mStackUrlArr.size() == mCacheUrlArr.size()) {
                    disableView(imvNext);
                }
            }
        }
        if (v == imvHome) {
            // Home loads only when the current page is not already the home page, which avoids a
            // duplicate history entry.
            if (!mStackUrlArr.get(mStackUrlArr.size() - 1).equals("https://www.google.com.vn")) {
                goUrl("https://www.google.com.vn", true);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == webView) {
            // Touches on the page go to the gesture detector first, and the activity's
            // onTouchEvent gets any event the detector does not consume.
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
        if (v == edtSearch) {
            // Touching the search field swaps the toolbar icons for the suggestion list; returning
            // false lets the EditText still handle the touch.
            showSearchView();
        }
        return false;
    }

    private void showSearchView() {
        imvBack.setVisibility(View.GONE);
        imvNext.setVisibility(View.GONE);
        imvHome.setVisibility(View.GONE);
        imvMenu.setVisibility(View.GONE);
        ArrayList<String> searchArr = mPref.getSearchUrl();
        mSearchArr = new ArrayList<>();
        // Copies at most the first five saved searches, which are the newest because saveSearchUrl
        // inserts at index 0.
        for (int i = 0; i < 5; i++) {
            if (i < searchArr.size()) {
                mSearchArr.add(searchArr.get(i));
            } else {
                break;
            }
        }
        mSearchAdapter.refresh(mSearchArr);
        rvSearch.setVisibility(View.VISIBLE);
    }

    private void exitSearchView() {
        edtSearch.clearFocus();
        rvSearch.setVisibility(View.GONE);
        imvBack.setVisibility(View.VISIBLE);
        imvNext.setVisibility(View.VISIBLE);
        imvHome.setVisibility(View.VISIBLE);
        imvMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStackUrl(String url) {
        // Called by MyWebViewClient on navigation; the flag makes the next confirmed single tap
        // skip the word lookup.
        isOverrideUrlClick = true;
        addStackUrl(url);
        enableView(imvBack);
        disableView(imvNext);
    }

    private void addStackUrl(String url) {
        // Lists of different length mean the user has gone back, so forward entries are dropped:
        // stack [A] with cache [A,B,C] and new URL D give stack [A,D] and cache [A,D]. Otherwise
        // both lists just grow by the new URL.
        if (mStackUrlArr.size() != mCacheUrlArr.size()) {
            mStackUrlArr.add(url);
            mCacheUrlArr.clear();
            mCacheUrlArr.addAll(mStackUrlArr);
        } else {
            mStackUrlArr.add(url);
            mCacheUrlArr.add(url);
        }

    }

    private void enableView(ImageView imageView) {
        imageView.setEnabled(true);
        // Enabled and disabled icons differ only in the enabled flag and the grey tint.
        imageView.setColorFilter(getResources().getColor(R.color.grey_900));
    }

    private void disableView(ImageView imageView) {
        imageView.setEnabled(false);
        imageView.setColorFilter(getResources().getColor(R.color.grey_500));
    }

    @Override
    public void release() {}

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        // Walks blocks, then lines, then words, and acts on every word whose bounding box contains
        // the stored tap point.
        SparseArray<TextBlock> items = detections.getDetectedItems();
        final ArrayList<String> stringArr = new ArrayList<>();

        try {
            for (int position = 0; position < items.size(); position++) {
                TextBlock item = items.valueAt(position);
                for (Text text : item.getComponents()) {
                    for (final Text element : text.getComponents()) {
                        stringArr.add(element.getValue());
                        boolean found = element.getBoundingBox().contains(mRawX, mRawY);
                        if (found) {
                            // The lookup and Toast are posted with runOnUiThread so they run on
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The word is trimmed, lower-cased and has special characters
                                    // replaced before the exact dictionary search.
                                    String word = element.getValue().trim().toLowerCase();
                                    word = CommonProcessUtils.replaceSpecialCharToSpace(word);
                                    Dictionary data = new DictionaryHelper(mThis).searchEnglishExactly(word);
                                    // A translation is requested only for an exact dictionary
                                    // match; request code 102 sends the reply to showSurveyDialog
                                    // through onGetApiData.
                                    if (data != null && data.getWord().toLowerCase().equals(word)) {
                                        new ApiProcessUtils().translateVocabulary(mThis, mThis, 102, data.getWord());
                                    }
                                    Toast.makeText(mThis, word, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while walking the results shows a failure Toast and is not passed on.
            Toast.makeText(this, "Failed to load Image", Toast.LENGTH_SHORT).show();
        }

    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The first confirmed tap after a link navigation only clears the flag, so following a
            // link does not start a word lookup.
            if (isOverrideUrlClick) {
                isOverrideUrlClick = false;
                return false;
            }
            mRawX = (int) e.getRawX();
            mRawY = (int) e.getRawY();
            Bitmap bitmap = captureText(mThis);
            return onTap(bitmap) || super.onSingleTapConfirmed(e);
        }
    }

    private Bitmap captureText(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        // The drawing cache is enabled only long enough to build a bitmap from it and is then
        // turned off again.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private boolean onTap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        // receiveFrame passes the result to receiveDetections; false is returned so the tap still
        // reaches default handling.
        mTextRecognizer.receiveFrame(frame);
        return false;
    }

    @Override
    public void onAddWord(boolean isSuccess) {

    }

    @Override
    public void onGetApiData(Object response, int requestCode) {
        // Only replies tagged 102, the translation request, open the dialog, and the cast expects
        // that reply to be a Vocabulary.
        if (requestCode == 102) {
            runOnUiThread(() -> showSurveyDialog((Vocabulary) response));
        }
    }

    private void showSurveyDialog(Vocabulary word) {
        SurveyDialog dialog = new SurveyDialog();
        dialog.setStyle(SurveyDialog.STYLE_NORMAL, R.style.NoTitleDialog);
        Bundle args = new Bundle();
        args.putString("111", "");
        args.putString("112", "");
        args.putSerializable("Word", word);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        mThis.getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
        dialog.setOnCallBack(mThis);
    }

}
