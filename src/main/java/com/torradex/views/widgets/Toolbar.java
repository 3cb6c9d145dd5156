/*
 * Custom toolbar made of a title, an optional right-hand title, and left and right icons on a
 * colored root, all configured from XML attributes when inflated. Clicks on the icons and the
 * right title are routed through CustomClick into onClick, which calls whichever listener was set.
 * The left icon acts as a back button that finishes the hosting activity with a slide animation.
 * In four activities, matched by name, that click is delegated to the left listener instead. The
 * right icon can also show a remote image loaded with Universal Image Loader.
 */
package com.torradex.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.torradex.R;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Toolbar extends RelativeLayout implements CustomClick.OnClickListener {

    private TextView txtTitle;
    private TextView txtRightTitle;
    private ImageView leftImage;
    private ImageView rightImage;
    private FrameLayout root;
    private Context mContext;
    private OnLeftDrawableToolbarClickListener leftListener;
    private OnRightDrawableToolbarClickListener rightListener;
    private OnRightTitleToolbarClickListener rightTitleListener;
    private CustomClick customClick;
    private DisplayImageOptions options;

    public Toolbar(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * This constructor is the one that reads attributes and inflates the child views. The setters
     * below check those views for null before using them.
     */
    public Toolbar(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initLayout(attrs);
    }

    private void initLayout(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.toolbar, 0, 0);
        String title = typedArray.getString(R.styleable.toolbar_tbTitle);
        String rightTitle = typedArray.getString(R.styleable.toolbar_tbRightTitle);
        // Zero, the default, leaves the layout's own text size in place (see the check below). Any
        // other value is applied through setTextSize(float), which treats it as scaled pixels.
        float textSize = typedArray.getFloat(R.styleable.toolbar_tbTextSize, 0);
        int rootColor = typedArray.getColor(R.styleable.toolbar_tbBackground, getResources().getColor(R.color.colorPrimary));
        // Defaults: right icon hidden, left icon shown, back-arrow and search drawables, a
        // primary-color background and no elevation.
        boolean isHideRight = typedArray.getBoolean(R.styleable.toolbar_tbHideRight, true);
        boolean isHideLeft = typedArray.getBoolean(R.styleable.toolbar_tbHideLeft, false);
        int leftImages = typedArray.getResourceId(R.styleable.toolbar_tbLeftImage, R.drawable.ic_back);
        int rightImages = typedArray.getResourceId(R.styleable.toolbar_tbRightImage, R.drawable.ic_search);
        float elevation = typedArray.getDimension(R.styleable.toolbar_tbToolbarElevation, 0);
        // The TypedArray is recycled as soon as every value has been read, and must not be
        // accessed after this.
        typedArray.recycle();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the inflated views become children of this RelativeLayout
        // and this view is returned, so the lookups below search it.
        View view = inflater.inflate(R.layout.toolbar, this, true);
        txtTitle = view.findViewById(R.id.txt_title);
        txtRightTitle = view.findViewById(R.id.txt_right_title);
        leftImage = (ImageView) view.findViewById(R.id.left_image);
        rightImage = (ImageView) view.findViewById(R.id.right_image);
        root = view.findViewById(R.id.root);
        root.setBackgroundColor(rootColor);
        txtTitle.setText(title);
        // A missing or empty right title leaves txtRightTitle with whatever visibility the layout
        // gives it.
        if (rightTitle != null && !rightTitle.equals("")) {
            txtRightTitle.setVisibility(View.VISIBLE);
            txtRightTitle.setText(rightTitle);
        }
        if(textSize != 0)
            txtTitle.setTextSize(textSize);

        leftImage.setImageResource(leftImages);
        rightImage.setImageResource(rightImages);
        // View.setElevation exists from API 21 on, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //z-index for elevation shadow
            root.setElevation(elevation);
        }
        // INVISIBLE, not GONE, so a hidden icon still takes its space in the RelativeLayout.
        if (isHideRight)
            rightImage.setVisibility(INVISIBLE);
        else rightImage.setVisibility(VISIBLE);

        if(isHideLeft)
            leftImage.setVisibility(INVISIBLE);
        else leftImage.setVisibility(VISIBLE);

        // Used by setVisiableRightImage(String). It sets a loading icon for the loading, empty-URL
        // and failed states, enables memory and disk caching, and applies EXIF-based orientation.
        // RGB_565 decoding uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_loading)
                .showImageForEmptyUri(R.mipmap.ic_loading)
                .showImageOnFail(R.mipmap.ic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        customClick = new CustomClick(this);
        customClick.setView(leftImage);
        customClick.setView(rightImage);
        customClick.setView(txtRightTitle);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.left_image:
                // In these four activities, matched on the name returned by
                // CommonUtils.getNameActivity, the back icon only calls leftListener. It does
                // nothing if no listener is set.
                if (CommonUtils.getNameActivity(mContext).equals("ToeicRoomActivity")
                        || CommonUtils.getNameActivity(mContext).equals("ToeicRoom2Activity")
                        || CommonUtils.getNameActivity(mContext).equals("PracticeVocabularyActivity")
                        || CommonUtils.getNameActivity(mContext).equals("PronounceVocabularyActivity")) {
                    if (leftListener != null)
                        leftListener.onLeftDrawableClick();
                } else {
                    // In any other activity, the context must be an Activity.
                    // overridePendingTransition is called right after finish so that the slide
                    // animation applies to this exit.
                    Activity activity = (Activity)mContext;
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                break;
            case R.id.right_image:
                if (rightListener != null)
                    rightListener.onRightDrawableClick();
                break;
            case R.id.txt_right_title:
                if (rightTitleListener != null)
                    rightTitleListener.onRightTitleClick();
                break;
        }
    }

    public interface OnLeftDrawableToolbarClickListener {
        void onLeftDrawableClick();
    }

    public interface OnRightDrawableToolbarClickListener {
        void onRightDrawableClick();
    }

    public interface OnRightTitleToolbarClickListener {
        void onRightTitleClick();
    }

    public void setFontColor(int color) {
        // Here color is a color resource id, not an ARGB value. It is resolved through getColor
        // and getColorStateList, then applied to the title and as a tint to both icons.
        if (txtTitle != null) txtTitle.setTextColor(getResources().getColor(color));
        if (rightImage != null)
            ImageViewCompat.setImageTintList(rightImage, ContextCompat.getColorStateList(mContext, color));
        if (leftImage != null)
            ImageViewCompat.setImageTintList(leftImage, ContextCompat.getColorStateList(mContext, color));
    }

    public boolean isRightImageVisible() {
        // Both INVISIBLE and GONE count as not visible.
        return rightImage.getVisibility() == VISIBLE;
    }

    /**
     * @param resource set right image resource id
     */
    public void setRightImageResource(int resource) {
        // Makes the icon visible before changing it, so a toolbar declared with the right icon
        // hidden still shows the new one.
        setVisiableRightImage(VISIBLE);
        if (rightImage != null) rightImage.setImageResource(resource);
    }

    /**
     * @param resource set left image resource id
     */
    public void setLeftImageResource(int resource) {
        setVisiableLeftImage(VISIBLE);
        if (leftImage != null) leftImage.setImageResource(resource);
    }

    public void setVisiableLeftImage(int visible) {
        if (leftImage != null) leftImage.setVisibility(visible);
    }

    public void setVisiableRightImage(int visible) {
        if (rightImage != null) rightImage.setVisibility(visible);
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void showRightImage(boolean isShow) {
        if(isShow)
            rightImage.setVisibility(VISIBLE);
        else rightImage.setVisibility(INVISIBLE);
    }

    public void showLeftImage(boolean isShow) {
        if(isShow)
            leftImage.setVisibility(VISIBLE);
        else leftImage.setVisibility(INVISIBLE);
    }

    public void setVisiableRightImage(String url) {
        // Replaces the right icon's layout params with a 40 dp square, right-aligned and
        // vertically centred with a 10 dp right margin. Padding and tint are cleared so the loaded
        // picture keeps its own size and colors.
        LayoutParams params = new LayoutParams(CommonUtils.convertDpToPx(40, mContext), CommonUtils.convertDpToPx(40, mContext));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = CommonUtils.convertDpToPx(10, mContext);
        rightImage.setLayoutParams(params);
        rightImage.setPadding(0, 0, 0, 0);
        rightImage.requestLayout();
        ImageViewCompat.setImageTintList(rightImage, null);
        AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
        // Loading is asynchronous. The loading icon from options shows until the image arrives,
        // and the listener is given the display result.
        ImageLoader.getInstance().displayImage(url, rightImage, options, listener);
    }

    public void setRightImageColor(int color) {
        // Unlike setFontColor, color here is a color value. SRC_IN paints it over the image's
        // opaque pixels and keeps their alpha.
        if (rightImage != null)
            rightImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Set title
     */
    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Set title Html text
     */
    public void setTitleHtml(String title) {
        txtTitle.setText(Html.fromHtml(title));
    }

    /**
     * Set right title
     */
    public void setRightTitle(String title) {
        // The right title is made visible whenever it is set, even if the XML gave none.
        // hideRightTitle uses GONE.
        txtRightTitle.setVisibility(View.VISIBLE);
        txtRightTitle.setText(title);
    }

    public void hideRightTitle() {
        txtRightTitle.setVisibility(GONE);
    }

    /**
     * Set z
     *
     * @param z : elevation in px;
     */
    public void setElevation(int z) {
        // This int overload does not replace View.setElevation(float). It applies the elevation to
        // the inner root, not to the toolbar view itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //z-index for elevation shadow
            root.setElevation(z);
        }
    }

    /**
     * set when left drawable click
     */
    public void setLeftDrawableOnClickListener(OnLeftDrawableToolbarClickListener onToolbarClickListener) {
        leftListener = onToolbarClickListener;
    }

    /**
     * set when right drawable click
     */
    public void setRightDrawableOnClickListener(OnRightDrawableToolbarClickListener onToolbarClickListener) {
        rightListener = onToolbarClickListener;
    }

    /**
     * set when right title click
     */
    public void setRightTitleOnClickListener(OnRightTitleToolbarClickListener onClickListener) {
        rightTitleListener = onClickListener;
    }
}
