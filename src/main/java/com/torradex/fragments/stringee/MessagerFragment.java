/*
 * Chat screen shown during a video call: the remote and local video renderers sit in sized frames,
 * with a call timer and a message list. The host Activity must implement MessageCallback, cast in
 * onAttach. Sent text is wrapped as JSON under "data" and passed to onSendMessage; incoming JSON
 * is read back from the same key in onReceiveMessager. Both paths append to arrayMessage and
 * notify an insert, and an observer then scrolls to the end. setStream, setTime and
 * onReceiveMessager use views made in initComponents, so they must only be called after
 * onCreateView.
 */
package com.torradex.fragments.stringee;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.stringee.Message;
import com.torradex.views.adapters.webrtc.MessageChatAdapter;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

public class MessagerFragment extends Fragment implements CustomClick.OnClickListener {

    private EditText edtMessage;
    private ImageView imvSend, imvBack;
    private TextView txtName, txtTiming;
    private FrameLayout layoutRemote, layoutLocal, lyLoading;
    private UILApplication mApp;
    private MessageCallback mListener;
    private Context mContext;
    private RecyclerView rvListMessage;
    private MessageChatAdapter mMessageAdapter;
    private ArrayList<Message> arrayMessage;

    public static MessagerFragment newInstance(String name) {
        MessagerFragment fragment = new MessagerFragment();
        Bundle args = new Bundle();
        args.putString("111", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The application object supplies the screen width used to size the video frames.
        mApp = (UILApplication) mContext.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_message, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View mView) {
        edtMessage = mView.findViewById(R.id.edt_message);
        imvSend = mView.findViewById(R.id.imv_send);
        imvBack = mView.findViewById(R.id.imv_back);
        rvListMessage = mView.findViewById(R.id.rv_message);
        layoutRemote = mView.findViewById(R.id.v_remote);
        layoutLocal = mView.findViewById(R.id.v_local);
        txtName = mView.findViewById(R.id.txt_name);
        txtTiming = mView.findViewById(R.id.txt_timing);
        lyLoading = mView.findViewById(R.id.ly_loading);

        // Integer sizes: on a 1080px-wide screen the remote frame is 360x540 and the local frame
        // is 216/…→144x216, each two-thirds as wide as it is tall.
        int width_remote = mApp.getWidthScreen()/2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width_remote *2/3, width_remote);
        layoutRemote.setLayoutParams(params);

        int width_local = mApp.getWidthScreen()/5;
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width_local *2/3, width_local);
        // The local preview is pinned to the right and raised above the remote frame.
        params1.gravity = Gravity.RIGHT;
        layoutLocal.setLayoutParams(params1);
        layoutLocal.setElevation(5);

        // The loading overlay uses the same size as the remote frame so it covers that frame.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width_remote *2/3, width_remote);
        lyLoading.setLayoutParams(params2);

        CustomClick click = new CustomClick(this);
        click.setView(edtMessage);
        click.setView(imvSend);
        click.setView(imvBack);

        // Requires arguments from newInstance; otherwise getArguments() is null here.
        txtName.setText(getArguments().getString("111"));

        LinearLayoutManager mLououtManager  = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false );
        // Short conversations sit at the bottom, next to the input field.
        mLououtManager.setStackFromEnd(true);
        rvListMessage.setLayoutManager(mLououtManager);
        arrayMessage = new ArrayList<>();

        mMessageAdapter = new MessageChatAdapter(mContext, arrayMessage);
        rvListMessage.setAdapter(mMessageAdapter);


        final LinearLayoutManager finalMLououtManager = mLououtManager;
        mMessageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // keep the newest message in view
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Runs on every insert, whether the message was sent or received.
                finalMLououtManager.smoothScrollToPosition(rvListMessage, null, mMessageAdapter.getItemCount());
            }
        });
    }

    /**
     * The renderers are added to the frames; a renderer that already has a parent makes addView
     * throw. The overlay hides 100 ms later.
     */
    public void setStream(SurfaceViewRenderer vLocal, SurfaceViewRenderer vRemote) {
        lyLoading.setVisibility(View.VISIBLE);
        layoutLocal.addView(vLocal);
        layoutRemote.addView(vRemote);
        new Handler().postDelayed(() -> lyLoading.setVisibility(View.GONE), 100);
    }

    public void setTime(String time) {
        txtTiming.setText(time);
    }

    /**
     * A payload without "data" is printed and nothing is added. The fourth Message argument is
     * true when the list is empty or its last entry isMine; for example, after a sent message it
     * is true, after a received one false.
     */
    public void onReceiveMessager(String from, JSONObject object) {
        try {
            String result = object.getString("data");
            boolean isCheck = true;
            if (arrayMessage.size() > 0 )
                isCheck = arrayMessage.get(arrayMessage.size() - 1).isMine();
            boolean finalIsCheck = isCheck;
            ((Activity) mContext).runOnUiThread(() -> {
                // Received messages pass false as the third argument; sent ones pass true.
                arrayMessage.add(new Message("http://file.vforum.vn/hinh/2018/02/nhung-hinh-chan-dung-dep-nhat-cach-chup-tao-dang-hinh-chup-chan-dung-13.jpg", result, false, finalIsCheck));
                mMessageAdapter.notifyItemInserted(arrayMessage.size() - 1);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_send:
                // Only a fully empty field is ignored; whitespace is still sent.
                if (edtMessage.getText().toString().equals(""))
                    return;
                JSONObject object = new JSONObject();
                try {
                    object.put("data", edtMessage.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback runs before the local append; if put failed, the object goes out
                // without "data".
                mListener.onSendMessage(object);
                arrayMessage.add(new Message("", edtMessage.getText().toString(), true, false));
                mMessageAdapter.notifyItemInserted(arrayMessage.size() - 1);
                // Cleared only after the text was read again for the local message.
                edtMessage.setText("");
                break;
            case R.id.imv_back:
                // The overlay shows at once; after 300 ms the keyboard is hidden and the host is
                // told to leave the chat.
                lyLoading.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    hideKeyboard(edtMessage);
                    mListener.onBackMessage();
                }, 300);
                break;
        }
    }

    public void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // toggleSoftInput flips the keyboard, so it hides it if it is already showing.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or missing service makes this a no-op.
        if (inputManager != null && view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MessageCallback throws ClassCastException here.
        mListener = (MessageCallback) context;
    }

    /**
     * Implemented by the host Activity to send messages over the call and to leave the chat
     * screen.
     */
    public interface MessageCallback {
        void onSendMessage(JSONObject object);
        void onBackMessage();
    }


}
