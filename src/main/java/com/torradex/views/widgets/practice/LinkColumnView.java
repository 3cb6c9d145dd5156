/*
 * Builds a matching exercise: each input row gives an origin text and a target text, which are
 * laid out as two columns of boxes placed by absolute margins inside this FrameLayout, with the
 * target column randomly reordered. Setup is a callback chain: ProcessFunction places one box,
 * waits for its measured height, then places the next, and only after the last box calls onFinish
 * so initView can wire taps and tooltips. Tapping one item in each column joins them with a
 * DrawLineView tagged "id_id"; the listener hears after every tap whether enough lines exist.
 * getResult then locks input and grades the lines against mListCorrect.
 */
package com.torradex.views.widgets.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.practice.LCBlock;
import com.torradex.models.practice.LCInput;
import com.torradex.models.practice.LCTextView;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.GetSizeOfViewAbs;

import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class LinkColumnView extends FrameLayout {

    private UILApplication mApp;
    private Context mContext;
    private ArrayList<LCTextView> mListColumnA;
    private ArrayList<LCTextView> mListColumnB;
    private ArrayList<String> mListCorrect;
    private ArrayList<DrawLineView> mListDrawLineView;
    /**
     * Item chosen by the first tap of a pair, or null when nothing is selected; isSelectItem is
     * set and cleared together with it.
     */
    private LCTextView textView = null;
    private boolean isSelectItem = false;
    /**
     * Set by getResult; once true, every tap handler returns at once.
     */
    private boolean isComplete = false;
    private OnCompleteListener mListener;

    public LinkColumnView(Context context) {
        super(context);
        mContext = context;
        mApp = (UILApplication) context.getApplicationContext();
    }

    public LinkColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mApp = (UILApplication) context.getApplicationContext();
    }

    /**
     * Must run before any tap, since it creates the lists that both the handlers and the
     * ProcessFunction constructor write into. mListCorrect in particular has to exist before the
     * constructor below fills it.
     */
    public void initList(OnCompleteListener onResultListener, ArrayList<LCInput> listInput) {
        this.mListener = onResultListener;
        mListDrawLineView = new ArrayList<>();
        mListColumnA = new ArrayList<>();
        mListColumnB = new ArrayList<>();
        mListCorrect = new ArrayList<>();

        // The constructor starts layout immediately. onFinish fires only after the last row has
        // been measured, so initView never sees half-filled columns.
        new ProcessFunction(listInput) {
            @Override
            public void onFinish() {
                initView();
            }
        };
    }

    private void initView() {
        DrawLineView firstDrawLine = new DrawLineView(mContext, 0, 0, 0, 0, R.color.white);

        addView(firstDrawLine);

        // The tooltip below calls get(0) on both column lists, so each column needs at least one
        // non-empty text or this throws.
        for (LCTextView textView : mListColumnA) {
            setEventOnclick(textView);
        }

        for (LCTextView textView : mListColumnB) {
            setEventOnclick(textView);
        }

        // Width is the full screen width because box positions were computed from
        // mApp.getWidthScreen(), not from this view's measured size.
        setLayoutParams(new LayoutParams(mApp.getWidthScreen(), LayoutParams.MATCH_PARENT));

        // Chain the second tooltip once the first one is finished or dismissed
        CommonUtils.showToolTipRectangle(mContext, mListColumnA.get(0).getTextView(), getResources().getString(R.string.tool_tip_11), "tool_tip_11", ((prompt1, state) -> {
            if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                CommonUtils.showToolTipRectangle(mContext, mListColumnB.get(0).getTextView(), getResources().getString(R.string.tool_tip_12), "tool_tip_12", null);
            }
        }));
    }

    /**
     * A two-tap state machine. The first tap selects an item. A tap in the other column links the
     * two items. A tap in the same column just moves the selection there.
     */
    private void setEventOnclick(LCTextView tchlCol) {
        tchlCol.getTextView().setOnClickListener(v -> {
            if (isComplete) return;
            if (this.textView != null) {
                // reset background of the previously selected item
                if (this.textView.getColumn() == 1)
                    this.textView.getTextView().setBackgroundResource(R.drawable.bg_linkcolumn_1);
                else
                    this.textView.getTextView().setBackgroundResource(R.drawable.bg_linkcolumn_2);
            }

            // Same-column taps fail the column test and fall to the else branch, so they replace
            // the selection instead of drawing a line.
            if (isSelectItem && this.textView != null && tchlCol.getColumn() != this.textView.getColumn()) {
                ArrayList<DrawLineView> listDraw = new ArrayList<>();
                // Any existing line that touches either endpoint is collected for removal, so each
                // item keeps at most one line. For example, with line "0_101" present, tapping 0
                // then 102 removes it before "102_0" is added.
                for (DrawLineView lineView : mListDrawLineView) {
                    if (lineView.getTag() != null) {
                        String[] nodes = String.valueOf(lineView.getTag()).split("_");
                        for (String nodeTag : nodes) {
                            int nodeId = Integer.valueOf(nodeTag);
                            if (nodeId == this.textView.getId() || nodeId == tchlCol.getId()) {
                                listDraw.add(lineView);
                            }
                        }
                    }
                }
                // Removal happens in a second loop because removing from mListDrawLineView while
                // iterating it would throw ConcurrentModificationException.
                for (DrawLineView lineView : listDraw) {
                    removeView(lineView);
                    mListDrawLineView.remove(lineView);
                }
                // The line runs from the anchor point of the item just tapped to that of the
                // earlier selection, so the tag's order depends on tap order.
                DrawLineView lineViewNew = new DrawLineView(mContext, tchlCol.getPointX(), tchlCol.getPointY(), this.textView.getPointX(), this.textView.getPointY(), R.color.grey_900);
                lineViewNew.setLcTvA(tchlCol);
                lineViewNew.setLcTvB(this.textView);
                // The tag can be "origin_target" or "target_origin". This is why getResult also
                // compares against reseverChain.
                lineViewNew.setTag(tchlCol.getId() + "_" + this.textView.getId());
                addView(lineViewNew);
                mListDrawLineView.add(lineViewNew);
                isSelectItem = false;
                this.textView = null;
            } else {
                this.textView = tchlCol;
                tchlCol.getTextView().setBackgroundResource(R.drawable.bg_linkcolumn_3);
                isSelectItem = true;
            }
            // This counts lines only, not correctness. It runs on every tap, including plain
            // selection taps.
            if (mListDrawLineView.size() >= mListCorrect.size()) {
                mListener.onComplete(true);
            } else {
                mListener.onComplete(false);
            }
        });
    }

    /**
     * Returns true only if every expected pair has a user line with the same tag in either order,
     * and the line count is at least mListCorrect.size().
     */
    public boolean getResult() {
        isComplete = true;
        // Each user line is swapped on screen for a red copy. The original stays in
        // mListDrawLineView, so its tag can still be compared below.
        for (DrawLineView lineView : mListDrawLineView) {
            removeView(lineView);
            DrawLineView lineViewNew = new DrawLineView(mContext, lineView.getStartX(), lineView.getStartY(), lineView.getEndX(),
                    lineView.getEndY(), R.color.red_300);
            addView(lineViewNew);
        }
        boolean result = true;
        // For each expected link, the matching A/B pair is searched and drawn in the primary
        // colour over the red lines. After the first miss, result stays false, but the remaining
        // correct lines are still drawn.
        for (String correctLink : mListCorrect) {
            boolean isMatch = false;
            label:
            for (LCTextView textViewA : mListColumnA) {
                for (LCTextView textViewB : mListColumnB) {
                    String correctLinkExist = textViewA.getId() + "_" + textViewB.getId();
                    if (correctLink.equals(correctLinkExist) || correctLink.equals(reseverChain(correctLinkExist))) {
                        DrawLineView lineViewNew = new DrawLineView(mContext, textViewA.getPointX(), textViewA.getPointY(), textViewB.getPointX(),
                                textViewB.getPointY(), R.color.colorPrimary);
                        lineViewNew.setTag(correctLinkExist);
                        addView(lineViewNew);
                        if (result) {
                            for (DrawLineView lineView : mListDrawLineView) {
                                // getTag() is non-null here because every line in
                                // mListDrawLineView was tagged when it was added.
                                if (lineView.getTag().equals(correctLinkExist) || lineView.getTag().equals(reseverChain(correctLinkExist))) {
                                    isMatch = true;
                                }
                            }
                            result = isMatch;
                        }
                        break label;
                    }
                }
            }
        }
        // Catches unanswered pairs whose correct link was found, but the user drew no line for it.
        if (mListDrawLineView.size() < mListCorrect.size()) {
            result = false;
        }
        return result;
    }

    /**
     * Expects exactly one underscore and swaps the two ids, so "3_103" becomes "103_3".
     */
    private String reseverChain(String link) {
        String[] chains = link.split("_");
        return new StringBuilder().append(chains[1]).append("_").append(chains[0]).toString();
    }

    /**
     * Lays out the boxes row by row, one TextView per step, each step resuming from a size
     * callback.
     */
    public abstract class ProcessFunction {
        private ArrayList<LCBlock> inputA;
        private ArrayList<LCBlock> inputB;
        /**
         * unit is one percent of the screen width. x and y are the top-left of the box being
         * placed. height is the current row's height. count is the row index. isInitRowComplete is
         * true once the first box of the row has been placed.
         */
        private float unit;
        private float x;
        private float y;
        private float height;
        private int count;
        private boolean isInitRowComplete;

        /**
         * Empty origin or target strings produce no box. A correct link is recorded only when both
         * sides exist. Origin ids are the row index and target ids are the index plus 100, so rows
         * ("cat","meo") and ("dog","") give origins 0 and 1, target 100, and the single link
         * "0_100".
         */
        public ProcessFunction(ArrayList<LCInput> listInput) {
            ArrayList<LCBlock> listOrigin = new ArrayList<>();
            ArrayList<LCBlock> listTarget = new ArrayList<>();
            for (int i = 0; i < listInput.size(); i++) {
                LCInput lcInput = listInput.get(i);
                LCBlock itemA = null;
                LCBlock itemB = null;
                if (!lcInput.getOrigin().equals("")) {
                    itemA = new LCBlock(i, lcInput.getOrigin(), 1);
                    listOrigin.add(itemA);
                }
                if (!lcInput.getTarget().equals("")) {
                    itemB = new LCBlock(i + 100, lcInput.getTarget(), 2);
                    listTarget.add(itemB);
                }
                if (itemA != null && itemB != null) {
                    mListCorrect.add(itemA.getId() + "_" + itemB.getId());
                }
            }
            // Only the target list is reordered, so origins keep input order while targets are
            // mixed.
            randomItem(listTarget);

            // inputA is the longer list, or the target list on a tie, so stepping count up to
            // inputA.size() covers every row.
            if (listOrigin.size() > listTarget.size()) {
                inputA = listOrigin;
                inputB = listTarget;
            } else {
                inputA = listTarget;
                inputB = listOrigin;
            }

            unit = mApp.getWidthScreen() / 100f;
            x = 0;
            y = 0;
            height = 0;
            count = 0;

            processInitTextView();
        }

        /**
         * Runs size minus one times; each pass picks an element through CommonUtils.random and
         * moves it to the end.
         */
        private void randomItem(ArrayList<LCBlock> list) {
            for (int i = 0; i < list.size() - 1; i++) {
                LCBlock item = list.get(CommonUtils.random(0, list.size() - 1));
                list.remove(item);
                list.add(item);
            }
        }

        /**
         * Called once per box, each time from the previous box's size callback, so boxes are
         * created strictly one after another.
         */
        private void processInitTextView() {
            if (count >= inputA.size()) {
                onFinish();
                return;
            }
            if (count >= inputB.size()) {
                isInitRowComplete = true;
                caculatorHeight(inputA.get(count));
            } else {
                String textA = inputA.get(count).getText();
                String textB = inputB.get(count).getText();

                // The compareLength result decides which side is placed first in the row. The
                // first-placed box's height becomes the row height used for spacing.
                if (!CommonProcessUtils.compareLength(mContext, textA, textB)) {
                    if (isInitRowComplete) {
                        caculatorHeight(inputA.get(count));
                    } else {
                        caculatorHeight(inputB.get(count));
                    }
                } else {
                    if (isInitRowComplete) {
                        caculatorHeight(inputB.get(count));
                    } else {
                        caculatorHeight(inputA.get(count));
                    }
                }
            }
        }

        /**
         * Width 1080 gives unit 10.8, truncated to 10 by the int casts. Column 1 boxes then sit at
         * x 30 and column 2 boxes at 1080 - 400 - 30 = 650, each 400 wide.
         */
        private void caculatorHeight(LCBlock item) {
            if (item.getColumn() == 1)
                x = (int) unit * 3;
            else
                x = mApp.getWidthScreen() - (int) unit * 40 - (int) unit * 3;

            TextView textView = initTV(item, (int) x, (int) y);

            // The box is already added, so layout can report its height; everything below runs in
            // that callback.
            new GetSizeOfViewAbs(textView) {
                @Override
                public void onFinish(int heightView) {
                    // Only the first box of a row sets height; the second box reuses it.
                    if (!isInitRowComplete || count >= inputB.size()) {
                        height = heightView;
                    }
                    int sX = (int) x;
                    // pointY is the vertical middle of this box, using its own height rather than
                    // the row height.
                    int pointY = (int) (y + heightView / 2);
                    LCTextView tchlColmn = null;
                    if (item.getColumn() == 1) {
                        // Column 1 anchors at its right edge and column 2 at its left edge, so
                        // lines join the inner edges: 430 and 650 in the example above.
                        sX = (int) x + (int) unit * 40;
                        tchlColmn = initColumn(item.getId(), 1, (int) x, (int) y, (int) height, textView, sX, pointY);
                        mListColumnA.add(tchlColmn);
                    } else {
                        tchlColmn = initColumn(item.getId(), 2, (int) x, (int) y, (int) height, textView, sX, pointY);
                        mListColumnB.add(tchlColmn);
                    }
                    // After the row's second box, y moves down by the row height plus five units,
                    // and the next row begins.
                    if (isInitRowComplete) {
                        y += (int) (height + unit * 5f);
                        isInitRowComplete = false;
                        count++;
                    } else {
                        isInitRowComplete = true;
                    }
                    processInitTextView();
                }
            };
        }

        /**
         * The box has a fixed width of 40 units and wraps its height. It is positioned only by its
         * top and left margins.
         */
        private TextView initTV(LCBlock item, int x, int y) {
            LayoutParams textViewLayout = new LayoutParams((int) unit * 40, LayoutParams.WRAP_CONTENT);
            textViewLayout.setMargins(x, y, 0, 0);
            TextView textView = new TextView(mContext);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) unit * 2, (int) unit * 3, (int) unit * 2, (int) unit * 3);
            textView.setText(item.getText());
            textView.setLayoutParams(textViewLayout);
            if (item.getColumn() == 1)
                textView.setBackgroundResource(R.drawable.bg_linkcolumn_1);
            else
                textView.setBackgroundResource(R.drawable.bg_linkcolumn_2);
            addView(textView);

            return textView;
        }

        /**
         * h is the row height taken from the first box in the row, which can differ from this
         * box's own height.
         */
        private LCTextView initColumn(int id, int column, int sX, int sY, int h, TextView textView, int pointX, int pointY) {
            LCTextView tchlCol = new LCTextView();
            tchlCol.setId(id);
            tchlCol.setColumn(column);
            tchlCol.setStartX(sX);
            tchlCol.setStartY(sY);
            tchlCol.setHeight(h);
            tchlCol.setTextView(textView);
            tchlCol.setPointX(pointX);
            tchlCol.setPointY(pointY);
            return tchlCol;
        }

        /**
         * Runs once, when count reaches inputA.size().
         */
        public abstract void onFinish();
    }

    /**
     * complete is true when the number of drawn lines has reached the number of expected pairs,
     * whether or not they are right.
     */
    public interface OnCompleteListener {
        public void onComplete(boolean complete);
    }
}
