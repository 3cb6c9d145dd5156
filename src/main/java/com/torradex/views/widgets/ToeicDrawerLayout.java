/*
 * Drawer that flattens the questions of every Toeic section into one list and shows them as a
 * four-column grid menu inside a NavigationView. setData refills the list that the adapter was
 * built on in initView, then asks the adapter to redraw. Tapping a grid item passes the item
 * value, as an int position, to the registered DrawerCallback. The review flag used by the menu
 * always comes from the first section.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.views.adapters.skills.toeic.MenuToeicAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

public class ToeicDrawerLayout extends DrawerLayout implements OnItemClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private Context mContext;
    private NavigationView navigation;
    private RecyclerView rvMenuToeic;
    /**
     * This list instance is handed to MenuToeicAdapter in initView, so it is cleared and refilled
     * in place rather than replaced.
     */
    private ArrayList<ToeicQuestion> mListToeic = new ArrayList<>();
    private MenuToeicAdapter mAdapter;
    private DrawerCallback callback;
    private ArrayList<Toeic> Toeics = new ArrayList<>();

    public ToeicDrawerLayout(Context context) {
        super(context);
        initView();
    }

    public ToeicDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToeicDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setCurrentPosition(int position) {
        mAdapter.setCurrentPosition(position);
    }

    public void setCallback(DrawerCallback callback) {
        this.callback = callback;
    }

    /**
     * Sections are joined in list order. For example, sections with 3 and 2 questions give five
     * grid cells, at positions 0 to 4. The list must hold at least one section, because the review
     * flag is read from index 0.
     */
    public void setData(ArrayList<Toeic> list) {
        Toeics = list;
        mListToeic.clear();
        for (Toeic Toeic : Toeics) {
            mListToeic.addAll(Toeic.getListQuestion());
        }
        if (mAdapter != null) {
            mAdapter.refreshData(mListToeic, Toeics.get(0).isReview());
        }
    }

    /**
     * Redraws the current data. Call it only after setData has been given a non-empty list, since
     * Toeics starts empty and get(0) is read here.
     */
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.refreshData(mListToeic, Toeics.get(0).isReview());
        }
    }

    private void initView() {
        mContext = getContext();
        inflate(mContext, R.layout.layout_toeic_drawer, this);
        navigation = (NavigationView) findViewById(R.id.nav_view);
        rvMenuToeic = (RecyclerView) navigation.findViewById(R.id.rv_menu_toeic);
        mAdapter = new MenuToeicAdapter(mContext, this, mListToeic);
        // Grid clicks go through this lambda, not through onItemClick. The clicked item is cast to
        // int and forwarded only when a callback is set.
        mAdapter.setOnItemClickListener(item -> {
            if (callback != null) {
                callback.onSelectQuestion((int) item);
            }
        });
        rvMenuToeic.addItemDecoration(new GridSpacingItemDecoration(mContext, R.dimen.item_offset));
        rvMenuToeic.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        rvMenuToeic.setAdapter(mAdapter);

        addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {
                // Raises the navigation view above sibling content on every slide step, so the
                // drawer is drawn on top while it moves.
                navigation.bringToFront();
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }
        });
    }

    public void openDraw() {
        openDrawer(Gravity.START);
    }

    @Override
    public void onItemClick(Object item) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning false tells NavigationView not to show the menu item as selected.
        return false;
    }

    public interface DrawerCallback {
        void onSelectQuestion(int position);
    }
}
