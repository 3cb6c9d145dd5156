/*
 * Shows one walkthrough page. newInstance stores a Walkthrough in the argument bundle under the
 * key "111", and onCreate reads it back under that same key. onCreateView then inflates the layout
 * and fills the image, title and content views from that object, so the fragment must be created
 * through newInstance.
 */
package com.torradex.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.Walkthrough;

public class WalkthroughFragment extends Fragment {
    private Context mContext;
    private ImageView imvIntro;
    private TextView txtTitle, txtContent;
    private Walkthrough mWalkthrough;

    /**
     * Arguments survive fragment re-creation, which is why the page data goes into the bundle
     * rather than a constructor. Walkthrough must be Serializable for putSerializable to accept
     * it.
     */
    public static WalkthroughFragment newInstance(Walkthrough walkthrough) {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", walkthrough);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the fragment was created without arguments, mWalkthrough stays null and
            // initComponents will fail when it reads from it.
            mWalkthrough = (Walkthrough) getArguments().getSerializable("111");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_walkthrough, container, false);
        initComponents(v);
        return v;
    }

    private void initComponents(View v) {
        imvIntro = (ImageView) v.findViewById(R.id.imv_intro);
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtContent = (TextView) v.findViewById(R.id.txt_content);
        // getImageInt is passed as a drawable resource id, so it must name an existing drawable.
        imvIntro.setImageResource(mWalkthrough.getImageInt());
        txtTitle.setText(mWalkthrough.getTitle());
        txtContent.setText(mWalkthrough.getContent());
    }
}
