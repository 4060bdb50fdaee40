/*
 * Shows each integer of a caller-supplied list as a text row and highlights one focused row. keyUp
 * and keyDown move the focus within the list bounds and redraw. getView paints the focused row
 * with the focus background and blue text, and getSelectObject reads the value under the focus.
 * The list is held by reference, so changes made by its owner show on the next redraw.
 */
package com.talrelia.IPTV.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.IPTV.R;

import java.util.ArrayList;

public class SeriesAdapter extends BaseAdapter {
    private Context mContext;
    private int mFocusIdx, mSelectIdx;
    /**
     * Kept as passed in, not copied, and it must be non-null because getCount reads its size.
     */
    private ArrayList<Integer> mSeriesList;

    public SeriesAdapter(Context context, ArrayList<Integer> alist) {
        super();
        mContext = context;
        mSeriesList = alist;
    }

    @Override
    public int getCount() {
        return mSeriesList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ListItemContainer listItemContainer = null;

        // Rows are recycled: a fresh row is inflated and its views are cached in the tag once, and
        // later calls reuse the cached holder.
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.layout_tvguide_date_list_item, null);
            listItemContainer = new ListItemContainer();

            listItemContainer.item_title = convertView.findViewById(R.id.menu_title);
            listItemContainer.item_focus = convertView.findViewById(R.id.focus_img);
            convertView.setTag(listItemContainer);
        }
        else {
            listItemContainer = (ListItemContainer) convertView.getTag();
        }

        listItemContainer.item_title.setText(Integer.toString(mSeriesList.get(position)));

        // Only the focus index decides the look, and every other row is reset to the plain style
        // because a recycled row may still carry the focus style.
        if(position == mFocusIdx) {
            convertView.setBackground(mContext.getDrawable(R.drawable.shape_focus_white_bg));
            listItemContainer.item_title.setTextColor(Color.parseColor("#003399"));
        }
        else {
            convertView.setBackground(mContext.getDrawable(R.drawable.shape_t_bg));
            listItemContainer.item_title.setTextColor(Color.parseColor("#D5D5D5"));
        }

        return convertView;
    }

    public int getSelectObject() {
        // Needs a non-empty list: with zero items the focus stays 0 and get(0) throws.
        return mSeriesList.get(mFocusIdx);
    }

    public void selectListItem() {
        mSelectIdx = mFocusIdx;
        notifyDataSetChanged();
    }

    public void keyUp() {
        if(mFocusIdx > 0) {
            mFocusIdx -= 1;
            notifyDataSetChanged();
        }
    }

    public void keyDown() {
        // Moving down stops at the last index; with 3 items the focus goes 0, 1, 2 and then stays
        // at 2.
        if(mFocusIdx + 1 < mSeriesList.size()) {
            mFocusIdx += 1;
            notifyDataSetChanged();
        }
    }

    private static class ListItemContainer {
        TextView item_title;
        ImageView item_focus;
    }
}
