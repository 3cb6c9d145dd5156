/*
 * Runs the bank-transfer payment screen for a package passed in by intent. It loads the bank list
 * from the API, lets the user pick one bank, and then fills in that bank's account fields plus a
 * transfer-content string built from the package title, the profile email and the referral code.
 * API results come back through onGetApiData, keyed by request code: 101 for the bank list and 102
 * for a referral-code check. Choosing a row makes the adapter call onItemClick with its position,
 * which sets mBank, collapses the list and shows the detail block. The copy icons put each field
 * on the clipboard, and the open-bank button launches the chosen bank's app.
 */
package com.torradex.activities.billing;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.payment.Bank;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.billing.BankAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

/**
 * One instance serves as click handler, API callback and list-item callback, and it is passed
 * around as mThis for all three roles.
 */
public class BankActivity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener, OnItemClickListener {

    //Layout
    private LinearLayout lyBank, lyDetail;
    private Button btnCheck, btnOpenBank;
    private RecyclerView rvBank;
    private EditText edtReferralCode;
    private TextView txtExpire, txtMoney, txtBank, txtAccountName, txtAccountNumber, txtAccountBranch, txtContent;
    private ImageView imvBank, imvBankArrow, imvCopyAccountName, imvCopyAccountNumber, imvCopyAccountBranch, imvCopyContent;
    private FrameLayout lyLoading;

    //Data
    private ArrayList<Bank> mListBank;
    /**
     * Stays null until the first onItemClick, and the open-bank button does nothing while it is
     * null.
     */
    private Bank mBank;

    /**
     * Written fully qualified so it cannot be confused with java.lang.Package, which every Java
     * file imports implicitly.
     */
    private com.torradex.models.payment.Package mPackage;
    private BankAdapter mAdapter;
    private BankActivity mThis;
    /**
     * Inserted as the third argument of the transfer content in onItemClick, and cleared before
     * each referral check.
     */
    private String mReferralCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        mThis = this;
        // Read from the "111" extra, the same key BillingActivity writes, and dereferenced at once
        // in initComponent, so this screen cannot start without that extra.
        mPackage = (com.torradex.models.payment.Package) getIntent().getSerializableExtra("111");
        initComponent();
    }

    private void initComponent() {
        //Edittext
        edtReferralCode = findViewById(R.id.edt_referral_code);
        //Textview
        txtExpire = findViewById(R.id.txt_expire);
        txtMoney = findViewById(R.id.txt_money);
        txtBank = findViewById(R.id.txt_bank);
        txtAccountName = findViewById(R.id.txt_account_name);
        txtAccountNumber = findViewById(R.id.txt_account_number);
        txtAccountBranch = findViewById(R.id.txt_account_branch);
        txtContent = findViewById(R.id.txt_content);
        //Imageview
        imvBank = findViewById(R.id.imv_bank);
        imvBankArrow = findViewById(R.id.imv_bank_arrow);
        imvCopyAccountName = findViewById(R.id.imv_copy_account_name);
        imvCopyAccountNumber = findViewById(R.id.imv_copy_account_number);
        imvCopyAccountBranch = findViewById(R.id.imv_copy_account_branch);
        imvCopyContent = findViewById(R.id.imv_copy_content);
        //Linearlayout
        lyBank = findViewById(R.id.ly_bank);
        lyDetail = findViewById(R.id.ly_details);
        //Framelayout
        lyLoading = findViewById(R.id.ly_loading);
        //Button
        btnCheck = findViewById(R.id.btn_check);
        btnOpenBank = findViewById(R.id.btn_open_banking);
        //Recyclerview
        rvBank = findViewById(R.id.rv_bank);

        //Default
        lyLoading.setVisibility(View.VISIBLE);
        txtExpire.setText(mPackage.getTitle());
        txtMoney.setText(mPackage.getPrice());

        //Event
        CustomClick mClick = new CustomClick(this);
        mClick.setView(lyBank);
        mClick.setView(btnCheck);
        mClick.setView(btnOpenBank);
        mClick.setView(imvCopyAccountName);
        mClick.setView(imvCopyAccountNumber);
        mClick.setView(imvCopyAccountBranch);
        mClick.setView(imvCopyContent);
        hideNavigationWhenShowKeyboard(BankActivity.this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Request code 101 sends the bank list to the first branch of onGetApiData, and mThis is
        // passed both as context and as listener.
        new ApiProcessUtils().getBank(mThis, mThis, 101);
    }

    @Override
    public void onClick(View view) {
        // Sends the package id and the typed code with request code 102, and a successful reply
        // replaces the shown price.
        if (view == btnCheck){
            hideKeyboard();
            mReferralCode = "";
            new ApiProcessUtils().checkReferralCode(mThis, mThis, 102, mPackage.getPackageId(), edtReferralCode.getText().toString());
        }
        if (view == btnOpenBank){
            if (mBank != null){
                CommonUtils.openOtherApp(mThis, mBank.getPackageName(), mBank.getBankUrl());
            }
        }
        if (view == lyBank){
            // Toggles the list by hand with the same arrow states showBankLayout uses: 90 degrees
            // when open, 0 when closed.
            if (rvBank.isShown()){
                imvBankArrow.setRotation(0);
                rvBank.setVisibility(View.GONE);
            } else {
                rvBank.setVisibility(View.VISIBLE);
                imvBankArrow.setRotation(90);
            }
        }
        // Each copy icon copies whatever its matching field currently shows and gives the same
        // toast, even when no bank has been chosen yet.
        if (view == imvCopyAccountName){
            CommonUtils.copyClipboard(mThis, txtAccountName.getText().toString());
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast4));
        }
        if (view == imvCopyAccountNumber){
            CommonUtils.copyClipboard(mThis, txtAccountNumber.getText().toString());
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast4));
        }
        if (view == imvCopyAccountBranch){
            CommonUtils.copyClipboard(mThis, txtAccountBranch.getText().toString());
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast4));
        }
        if (view == imvCopyContent){
            CommonUtils.copyClipboard(mThis, txtContent.getText().toString());
            CommonUtils.toastShort(mThis, getResources().getString(R.string.toast4));
        }
    }

    @Override
    public void onGetApiData(Object finObject, int requestCode) {
        // All branches touch views, so they are posted with runOnUiThread, which runs the block at
        // once if the callback is already on the main thread.
        runOnUiThread(() -> {
            if(requestCode == 101){
                lyLoading.setVisibility(View.GONE);
                // Unchecked cast, so a 101 result must be an ArrayList of Bank. The same list is
                // later indexed by onItemClick.
                mListBank = (ArrayList<Bank>) finObject;
                // Opens the list right after loading so that picking a bank is the first step.
                showBankLayout(true);
                LinearLayoutManager manager = new LinearLayoutManager(mThis);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mThis, R.anim.layout_animation_fall_down);
                rvBank.setLayoutAnimation(controller);
                rvBank.setLayoutManager(manager);
                rvBank.setNestedScrollingEnabled(false);
                mAdapter = new BankAdapter(mThis, mThis, mListBank);
                rvBank.setAdapter(mAdapter);
            }
            if (requestCode == 102){
                // For 102 the result is a String holding the new price, which overwrites the
                // package price shown at start. The code is kept before the field is cleared, so
                // the transfer content of a bank chosen next carries it.
                String money = (String) finObject;
                txtMoney.setText(money);
                mReferralCode = edtReferralCode.getText().toString();
                edtReferralCode.setText("");
                CommonUtils.toastShort(mThis, getResources().getString(R.string.toast6));
            }
        });
    }

    @Override
    public void onItemClick(Object finObject) {
        // The adapter reports the clicked position as a boxed Integer that indexes mListBank, so
        // clicks are only possible after the 101 result has built the adapter.
        int position = (int) finObject;
        mBank = mListBank.get(position);
        txtBank.setText(mBank.getBankName());
        txtAccountName.setText(mBank.getAccountName());
        txtAccountNumber.setText(mBank.getAccountNumber());
        txtAccountBranch.setText(mBank.getAccountBranch());
        CommonUtils.imageLoader(imvBank, mBank.getImageBankUrl());
        // The bank_title format receives, in order, the package title, the profile email and
        // mReferralCode. mApp comes from BaseActivity, and its profile must be non-null here.
        String content = getResources().getString(R.string.bank_title, mPackage.getTitle(), mApp.getProfile().getEmail(), mReferralCode);
        txtContent.setText(content);
        showBankLayout(false);
    }
    /**
     * With true, the list is shown and the arrow set to 90. With false, the list is hidden, the
     * arrow reset and the bank image and detail panel revealed; nothing in this class hides them
     * again.
     */
    private void showBankLayout(boolean isShowBank){
        if (isShowBank){
            rvBank.setVisibility(View.VISIBLE);
            imvBankArrow.setRotation(90);
        } else {
            imvBankArrow.setRotation(0);
            rvBank.setVisibility(View.GONE);
            imvBank.setVisibility(View.VISIBLE);
            lyDetail.setVisibility(View.VISIBLE);
        }
    }
}
