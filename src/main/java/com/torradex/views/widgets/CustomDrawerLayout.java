/*
 * A navigation drawer that inflates its own layout into itself and refreshes the header with the
 * current profile's name and avatar whenever the drawer slides. Selected menu items go to billing,
 * the store listing, two web pages or logout. The profile is read from the application object each
 * time, so changes to it show up on the next slide.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.utils.CommonUtils;
import com.torradex.views.threads.SyncDataLogoutAsynTask;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;

public class CustomDrawerLayout extends DrawerLayout implements NavigationView.OnNavigationItemSelectedListener {

    private Context mContext;
    private NavigationView mNavigation;
    private UILApplication mApp;

    public CustomDrawerLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mContext = getContext();
        // Throws ClassCastException if the application object is not a UILApplication.
        mApp = (UILApplication) mContext.getApplicationContext();
        // With this as the root, layout_drawer's views become children of the drawer, and the
        // returned view is the drawer itself.
        View v = inflate(mContext, R.layout.layout_drawer, this);

        mNavigation = v.findViewById(R.id.nav_view);
        // The header views are looked up once here and captured by the drawer listener below.
        RoundedImageView imvUser = mNavigation.getHeaderView(0).findViewById(R.id.imv_user);
        TextView txtFullName = mNavigation.getHeaderView(0).findViewById(R.id.txt_fullname);

        mNavigation.setNavigationItemSelectedListener(this);

        this.addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Moves the navigation view to the end of the child order, so it draws above the
                // content while it slides in.
                mNavigation.bringToFront();

                // Runs on every slide step. With no profile only the name text changes, and the
                // avatar keeps whatever it last showed.
                if (mApp.getProfile() != null) {
                    txtFullName.setText(mApp.getProfile().getFullName());
                    CommonUtils.imageLoader(imvUser, mApp.getProfile().getAvatarUrl());
                } else {
                    txtFullName.setText(getResources().getString(R.string.nav_not_login));
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        imvUser.setOnClickListener((view) -> {
        });
    }

    public void openDraw() {
        // START is the leading edge, so the drawer opens on the right in right-to-left layouts.
        this.openDrawer(Gravity.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        callEventDraw(menuItem);
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }

    public void callEventDraw(MenuItem item) {
        // An item id that matches no case does nothing.
        switch (item.getItemId()) {
            case R.id.nav_pay:
                CommonUtils.startBillingActivity(mContext);
                break;
            case R.id.nav_rating:
                CommonUtils.linkToStore(mContext, mContext.getApplicationContext().getPackageName());
                break;
            case R.id.nav_help:
                CommonUtils.openWebApp(mContext,
                        "https://community.example/groups/help/");
                break;
            case R.id.nav_introduct:
                CommonUtils.openWebApp(mContext,
                        "https://community.example/app-page/");
                break;
            case R.id.nav_log_out:
                // Logout is started only by creating the task, with null as its second argument;
                // no execute call follows here.
                new SyncDataLogoutAsynTask(mContext, null);
                break;
        }

    }
}
