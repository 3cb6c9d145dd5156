/*
 * Adapter for a list-style popup that shows plain strings, one TextView row per string, and reuses
 * the recycled row view when one is supplied.
 */
package com.torradex.views.adapters.skills.grammar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torradex.R;

import java.util.List;

public class PopupAdapter extends BaseAdapter {
    private Context context;
    private List<String> mListData;
    private LayoutInflater layoutInflater;

    public PopupAdapter(Context context, List<String> mList) {
        this.context = context;
        this.mListData = mList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list content changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given. With a null parent, layout params from
            // the item's root are not applied.
            convertView = layoutInflater.inflate(R.layout.item_grammar_spinner, null);
        }
        TextView txtItem = convertView.findViewById(R.id.txt_popup);
        txtItem.setText(mListData.get(position));
        return convertView;
    }
}
