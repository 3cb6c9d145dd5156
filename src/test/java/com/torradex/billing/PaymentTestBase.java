package com.torradex.billing;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.BackendTest;
import com.torradex.activities.app.UILApplication;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** A learner signed in against stubs/server, with the profile loaded as the app's start loads it. */
abstract class PaymentTestBase extends BackendTest {

    protected final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    protected Store.Account account;

    @Before
    public void signIn() throws Exception {
        account = server.store().create(1);
        account.fullname = "Lan Tran";
        server.store().setEmail(account, "lan@example.com");
        CommonUtils.saveAccessToken(app, server.store().issueToken(account));
        new ApiProcessUtils().getProfile(app, listener, 900, false);
        reply(900);
    }

    /** The dialog fragment the screen added under its tag, once its view exists. */
    protected View dialogView(FragmentActivity activity, String tag) throws Exception {
        waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Lays the list out and returns its row at position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
