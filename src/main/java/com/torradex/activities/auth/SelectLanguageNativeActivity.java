/*
 * Shows the list returned by getLocalCountry as the first step of language setup and forwards the
 * user's choice to SelectLanguageLearnActivity. The list is loaded once as request 101 and shown
 * with the item matching the device language moved to the top. It is kept in mListLanguage so item
 * clicks can look up the chosen entry. A tap passes the chosen item's id and this screen's
 * registering flag on to the next screen.
 */
package com.torradex.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Language;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.auth.SelectLanguageAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class SelectLanguageNativeActivity extends BaseActivity implements OnItemClickListener, OnGetApiDataListener {

    private RecyclerView rvLanguage;
    private View progressBar;

    private ArrayList<Language> mListLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language_native);
        initComponent();
    }

    private void initComponent() {
        rvLanguage = findViewById(R.id.rv_language);
        progressBar = findViewById(R.id.progress_bar);

        setBackOnclick(findViewById(R.id.imv_back));

        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        // This activity is both the context and the listener; the result returns through
        // onGetApiData with code 101.
        apiProcessUtils.getLocalCountry(this, this, 101);
    }

    @Override
    public void onItemClick(Object object) {
        // Extra keys are reused with different types: "111" arrives here as the boolean
        // registering flag but leaves as the selected id, and the flag moves to "112".
        // SelectLanguageLearnActivity reads "111" with getStringExtra, so the id gets through only
        // when getId returns a String.
        boolean isRegisting = getIntent().getBooleanExtra("111", false);
        Intent intent = new Intent(SelectLanguageNativeActivity.this, SelectLanguageLearnActivity.class);
        intent.putExtra("111", mListLanguage.get((int) object).getId());
        intent.putExtra("112", isRegisting);
        startActivity(intent);
    }

    @Override
    public void onGetApiData(final Object data, final int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                progressBar.setVisibility(View.GONE);
                rvLanguage.setVisibility(View.VISIBLE);
                mListLanguage = (ArrayList<Language>) data;

                String deviceLanguage = getResources().getConfiguration().locale.getLanguage();
                int position = -1;
                // The same reordering as the learning screen: the last item whose code equals the
                // device's locale language is swapped into first place, and the old first item
                // takes its slot.
                for (int i = 0; i < mListLanguage.size(); i++) {
                    if (mListLanguage.get(i).getLanguageCode().equals(deviceLanguage))
                        position = i;
                }

                if (position != -1) Collections.swap(mListLanguage, position, 0);

                SelectLanguageAdapter adapter = new SelectLanguageAdapter(this,
                        SelectLanguageNativeActivity.this, mListLanguage);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                // MarginDividerItemDecoration separates the rows.
                rvLanguage.addItemDecoration(new MarginDividerItemDecoration(this));
                rvLanguage.setLayoutManager(layoutManager);
                rvLanguage.setAdapter(adapter);
            }
        });
    }
}
