/*
 * Full-screen fragment for an incoming call that shows the caller's name from its arguments,
 * animates three circle images and reports a decline tap to a CallingDialogCallback. The callback
 * is normally the host activity, taken in onAttach, or one passed to setOnCallBack.
 */
package com.torradex.fragments.calling;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.utils.AnimUtils;

public class CallingPopupFragment extends Fragment {

    public interface CallingDialogCallback {
        void onCallAccept();
        void onCallDeny();
    }

    private ImageView imgCircle;
    private ImageView imgCircle1;
    private ImageView imgCircle2;

    private ImageView btnDecline;
    private boolean isHost;
    private CallingDialogCallback listener;

    public void setOnCallBack(CallingDialogCallback listener) {
        this.listener = listener;
    }

    /**
     * The name is stored under "teacher_name" and read back from the arguments in initComponents,
     * so it survives fragment recreation.
     */
    public static CallingPopupFragment newInstance(String tName) {
        CallingPopupFragment callingPopupFragment = new CallingPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("teacher_name", tName);
        callingPopupFragment.setArguments(bundle);
        return callingPopupFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_up_calling, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is used as the callback only when it implements CallingDialogCallback
        // and no listener was set earlier through setOnCallBack.
        if (listener == null && context instanceof CallingDialogCallback) {
            listener = (CallingDialogCallback) context;
        }
    }

    private void initComponents(View view) {
        imgCircle = (ImageView) view.findViewById(R.id.img_circle);
        imgCircle1 = (ImageView) view.findViewById(R.id.img_circle2);
        imgCircle2 = (ImageView) view.findViewById(R.id.img_circle3);
        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        txtName.setText(getArguments().getString("teacher_name"));
        btnDecline = (ImageView) view.findViewById(R.id.btn_decline);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a null listener; only onCallDeny is triggered from this fragment.
                if (listener != null) {
                    listener.onCallDeny();
                }
            }
        });

        // Each circle is started with its own pair of values (4000 and 0, 3000 and 1000, 2000 and
        // 2000), so the three are not animated in step.
        AnimUtils.startAnimation(imgCircle, 4000, 0);
        AnimUtils.startAnimation(imgCircle1, 3000, 1000);
        AnimUtils.startAnimation(imgCircle2, 2000, 2000);
    }
}
