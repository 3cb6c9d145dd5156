/*
 * Lets the user pick a language to learn for a country id passed in by the previous screen, then
 * either finishes registration or moves on to the registration form. The list comes from
 * getLocalSupport as request 101 and is shown in a RecyclerView once loaded, with the device's
 * language moved to the top. A tap stores the chosen localized id on the application object. When
 * the "112" flag is set, the tap saves that choice on the server (102), reloads the profile (103)
 * and opens home; otherwise it opens RegisterActivity with the language id.
 */
package com.torradex.activities.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Language;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.auth.SelectLanguageAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class SelectLanguageLearnActivity extends BaseActivity implements OnItemClickListener, OnGetApiDataListener {

    private SelectLanguageLearnActivity mThis;
    private RecyclerView rvLanguage;
    private View progressBar;
    /**
     * Filled only by the 101 result; item clicks use the adapter position as an index into it.
     */
    private ArrayList<Language> mListLanguage;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language_learn);
        mThis = SelectLanguageLearnActivity.this;
        initComponent();
    }

    private void initComponent() {
        rvLanguage = findViewById(R.id.rv_language);
        progressBar = findViewById(R.id.progress_bar);

        setBackOnclick(findViewById(R.id.imv_back));

        // The country id arrives as a String extra under "111", written by the native language
        // screen.
        String country_id = getIntent().getStringExtra("111");

        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        apiProcessUtils.getLocalSupport(mThis, mThis, 101, country_id);
    }

    @Override
    public void onItemClick(Object object) {
        // The adapter reports the clicked position as an Integer.
        int view_id = (Integer) object;
        // Stored on the application object before branching, so both paths see the selection.
        mApp.setLocalizedId(mListLanguage.get(view_id).getLocalizedId());
        boolean isRegisting = getIntent().getBooleanExtra("112", false);
        if (isRegisting) {
            // This dialog stays up while requests 102 and 103 run and is dismissed when home
            // opens or this screen is destroyed.
            mProgressDialog = new ProgressDialog(mThis);
            mProgressDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.setLocalized(mThis, mThis, 102,
                    mApp.getLocalizedId());

        } else {
            Intent intent = new Intent(SelectLanguageLearnActivity.this, RegisterActivity.class);
            // This path passes the item's id, not its localized id, to the registration screen
            // under "111".
            intent.putExtra("111", mListLanguage.get((int) object).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onGetApiData(final Object data, final int requestCode) {
        // Results are handled inside runOnUiThread because they change views and start activities.
        runOnUiThread(() -> {
            if (requestCode == 101) {
                progressBar.setVisibility(View.GONE);
                rvLanguage.setVisibility(View.VISIBLE);

                mListLanguage = (ArrayList<Language>) data;

                String deviceLanguage = getResources().getConfiguration().locale.getLanguage();
                int position = -1;
                // The loop has no break, so when several items match, the last match wins.
                // Example: for codes [en, vi, ja] and device language ja, position ends at 2 and
                // the swap gives [ja, vi, en], which moves the former first item to the matched
                // slot.
                for (int i = 0; i < mListLanguage.size(); i++) {
                    if (mListLanguage.get(i).getLanguageCode().equals(deviceLanguage))
                        position = i;
                }

                if (position != -1) Collections.swap(mListLanguage, position, 0);

                SelectLanguageAdapter adapter = new SelectLanguageAdapter(mThis, SelectLanguageLearnActivity.this, mListLanguage);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mThis);
                rvLanguage.addItemDecoration(new MarginDividerItemDecoration(mThis));
                rvLanguage.setLayoutManager(layoutManager);
                rvLanguage.setAdapter(adapter);
            }

            // Codes 102 and 103 form the save-then-reload chain that a tap starts in registration
            // mode. Saving the localized id triggers the profile fetch, and the profile result
            // opens home without its data being inspected.
            if (requestCode == 102) {
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.getProfile(mThis, mThis, 103, false);
            } else if (requestCode == 103) {
                dismissProgressDialog();
                CommonUtils.startHomeActivity(mThis);
            }
        });
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
