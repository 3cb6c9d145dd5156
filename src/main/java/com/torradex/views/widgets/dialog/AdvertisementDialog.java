/*
 * Dialog fragment that promotes an upgrade for one subject. newInstance stores the subject in the
 * arguments, and onCreateView reads it back, hides the navigation bar, inflates the layout and
 * wires the buttons. Upgrade opens billing, dismisses, and logs a Firebase event and an AppsFlyer
 * event carrying the subject's title. Close only dismisses.
 */
package com.torradex.views.widgets.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.models.BasicSubject;
import com.torradex.models.enums.KeyAnalystics;
import com.torradex.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class AdvertisementDialog extends DialogFragment {

    /**
     * Public so a caller can change the flags before the view is created; onCreateView applies
     * whatever value is set then.
     */
    public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private Button btnUpgrade;
    private FrameLayout btnClose;
    private ImageView imvUpgrade;
    private Context mContext;
    private BasicSubject mSubject;

    public static AdvertisementDialog newInstance(BasicSubject subject) {
        AdvertisementDialog dialog = new AdvertisementDialog();
        Bundle args = new Bundle();
        // The key "111" must match the one read in onCreateView; the subject travels as a
        // Serializable.
        args.putSerializable("111", subject);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature only works before the window content is set, so it runs before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mContext = getActivity();
        mSubject = (BasicSubject) getArguments().getSerializable("111");

        hideNavigation(uiOptions);

        View view = inflater.inflate(R.layout.dialog_advertisement, container);
        initComponents(view);

        return view;
    }

    public void hideNavigation(int uioptions) {
        // The check is strictly greater than 19, so only API 20 and above change system UI; older
        // versions keep their bars.
        if (Build.VERSION.SDK_INT > 19) {
            final View decorView = getDialog().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uioptions);
            // Re-applies the flags whenever the system reports the fullscreen bit cleared, for
            // example after a swipe reveals the bars, so navigation is hidden again.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && Build.VERSION.SDK_INT > 19) {
                    decorView.setSystemUiVisibility(uioptions);
                }
            });
        }
    }

    private void initComponents(View view) {
        btnClose = (FrameLayout) view.findViewById(R.id.img_close);
        btnUpgrade = (Button) view.findViewById(R.id.btn_upgrade);
        imvUpgrade = (ImageView) view.findViewById(R.id.imv_upgrade);

        btnUpgrade.setOnClickListener(v -> {
            CommonUtils.startBillingActivity(mContext);
            // Allowing state loss keeps the dismiss from throwing if state has already been saved
            // while the billing screen opens.
            dismissAllowingStateLoss();

            Bundle bundle;
            Map<String, Object> map;

            bundle = new Bundle();
            bundle.putString("name", "click_pop_up_thanh_toan");
            CommonUtils.setFirebaseAnalystic(mContext, KeyAnalystics.home_tap.toString(), bundle);

            map = new HashMap<>();
            map.put("type", "upgrade_vip");
            // Assumes the dialog came from newInstance with a non-null subject; otherwise this
            // line throws after billing has started.
            map.put("course_name", mSubject.getTitle());
            CommonUtils.setAppsFlyerAnalystic(mContext, "payment_open", map);

        });

        // Closing dismisses without logging any analytics event.
        btnClose.setOnClickListener(v -> dismissAllowingStateLoss());
    }

}
