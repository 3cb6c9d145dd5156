/*
 * Shows three image markers for steps indexed 0 to 2, each drawn as current, past or future.
 * updateStep picks each icon from the given position and the highest position reached, and stores
 * the drawable id as the view's tag. onClick reads that tag to ignore taps on future markers and
 * forwards the tapped index to the listener. Clicks arrive through a CustomClick that is given
 * this view as its listener and the three images.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torradex.R;

import java.util.ArrayList;

public class IndicatorView2 extends RelativeLayout implements CustomClick.OnClickListener {

    private Context mContext;
    private ImageView imv1;
    private ImageView imv2;
    private ImageView imv3;
    private ArrayList<ImageView> mListImvs;

    /**
     * Highest step index reached; updateStep only ever raises it, while setMaxPosition can set it
     * to any value.
     */
    private int mMaxPosition = 0;

    public IndicatorView2(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public IndicatorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView(){
        LayoutInflater factory = LayoutInflater.from(mContext);
        View view = factory.inflate(R.layout.layout_indicator2, this, true);
        initComponents(view);
    }

    private void initComponents(View view){
        imv1 = view.findViewById(R.id.imv_1);
        imv2 = view.findViewById(R.id.imv_2);
        imv3 = view.findViewById(R.id.imv_3);

        mListImvs = new ArrayList<>();
        mListImvs.add(imv1);
        mListImvs.add(imv2);
        mListImvs.add(imv3);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(imv1);
        customClick.setView(imv2);
        customClick.setView(imv3);
    }

    public interface IndicatorSelectListener{
        void onStepSelected(int step);
    }

    public void setMaxPosition(int maxPosition){
        this.mMaxPosition = maxPosition;
    }

    /**
     * Example with mMaxPosition 0: updateStep(1) raises it to 1, so imv1 shows past, imv2 current
     * and imv3 future; a position above 2 marks every image past.
     */
    public void updateStep(int position){

        if(position > mMaxPosition){
            mMaxPosition = position;
        }

        for(int i = 0; i < mListImvs.size(); i++){
            if(position == i){
                mListImvs.get(i).setImageResource(R.drawable.ic_current_position);
                mListImvs.get(i).setTag(R.drawable.ic_current_position);
            }else if(mMaxPosition >= i){
                mListImvs.get(i).setImageResource(R.drawable.ic_past_position);
                mListImvs.get(i).setTag(R.drawable.ic_past_position);
            }else {
                mListImvs.get(i).setImageResource(R.drawable.ic_future_position);
                mListImvs.get(i).setTag(R.drawable.ic_future_position);
            }
        }
    }

    private IndicatorSelectListener mListener;

    public void setOnIndicatorListener(IndicatorSelectListener listener){
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {

        // Future markers cannot be selected; the comparison works because updateStep stores the
        // drawable id as an Integer tag.
        if(view.getTag().equals(R.drawable.ic_future_position)){
            return;
        }

        // Maps each image to its zero-based index, the same numbering that updateStep takes.
        switch (view.getId()){
            case R.id.imv_1:{
                mListener.onStepSelected(0);
                break;
            }
            case R.id.imv_2:{
                mListener.onStepSelected(1);
                break;
            }
            case R.id.imv_3:{
                mListener.onStepSelected(2);
                break;
            }
        }
    }
}
