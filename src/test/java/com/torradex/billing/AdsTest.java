/*
 * Drives two paths to the paid screen for a learner that the base class signs in: the interstitial
 * that CommonUtils shows, and a locked lesson tapped in the home screen's lesson list. Each test
 * takes the intent the previous screen started from its Robolectric shadow. Where it needs the
 * next screen, it builds that screen from the intent and clicks through it. Both tests end by
 * checking that BillingActivity is the next activity started.
 */
package com.torradex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torradex.R;
import com.torradex.activities.app.AdsActivity;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.billing.BillingActivity;
import com.torradex.fragments.home.LessonFragment;
import com.torradex.models.BasicSubject;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.ads.ConfigAds;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The interstitial ad between lessons, and the upgrade prompt of a locked lesson. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends PaymentTestBase {

    @Test
    public void theInterstitialShowsTheCustomAdFromTheServer() throws Exception {
        // A plain AppCompatActivity is enough as the screen the interstitial is shown from.
        AppCompatActivity lesson = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommonUtils.initInterstitialAds(lesson);
        // Ad loading runs asynchronously, so the test waits until both the custom ads and the
        // share post have arrived before overriding them.
        waitFor(() -> app.getCustomAds() != null && app.getShareFb() != null);
        // The draw may only land on the custom ad: no AdMob weight and no share post offered.
        ConfigAds config = new ConfigAds();
        config.setGoogle(0);
        config.setFacebookShare(0);
        config.setCustom(1);
        // The config and the cleared share post are set after the wait, so the load that just
        // finished cannot replace them.
        app.setConfigAds(config);
        app.setShareFb(null);

        CommonUtils.showInterstitialAds(lesson);
        // The popped intent is replayed into a real AdsActivity so that its layout can be
        // inspected.
        Intent shown = shadowOf(lesson).getNextStartedActivity();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, shown).setup().get();
        View custom = ads.findViewById(R.id.ads_custom_view);
        assertEquals(View.VISIBLE, custom.getVisibility());
        // Only the custom view shows; the medium ad view must be gone.
        assertEquals(View.GONE, ads.findViewById(R.id.ads_medium_view).getVisibility());
        assertEquals("Learn 10 new words a day", ((TextView) custom.findViewById(R.id.txt_title)).getText().toString());

        // The remove-ads link on the ad screen leads to the paid screen.
        ads.findViewById(R.id.txt_remove_ads).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(ads).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedLessonOpensTheUpgradePrompt() throws Exception {
        BasicSubject subject = new BasicSubject(1, "English for everyday conversation", LessonType.BASIC);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("111", subject)).setup().get();
        // The last LessonFragment among the home screen's fragments is kept, and assertNotNull
        // fails the test if none was attached.
        LessonFragment lessons = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LessonFragment) lessons = (LessonFragment) f;
        }
        assertNotNull(lessons);
        Lesson locked = new Lesson("7", "Lesson 7", "At the market", "", "", "", new ArrayList<>(), new ArrayList<>(),
                "", true, true, 0, 0, false);
        // What the lesson list's row does on a tap.
        lessons.onItemClick(locked);

        // The locked tap adds a dialog fragment under the tag "tag". dialogView waits for its view
        // before the upgrade button is clicked.
        dialogView(home, "tag").findViewById(R.id.btn_upgrade).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
