/*
 * Shows the list of guide dates and tracks two indices. mFocusIdx is the key cursor, moved by
 * keyUp and keyDown. mSelectIdx is the chosen date and changes only when selectListItem copies the
 * cursor into it. setGuideDateJsonString fills the list and puts both indices on the entry flagged
 * as today. getView combines the two indices with the parent's focus to choose one of four
 * backgrounds, and draws the selected date's text blue and every other date's text grey.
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
import com.talrelia.IPTV.define.TVGuideDate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVGuideDateAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TVGuideDate> mTVGuideDateList = null;
    /**
     * Index of the chosen date, read by getSelectIdx and getSelectObject.
     */
    private int mSelectIdx;
    /**
     * Row the key cursor is on. It can differ from mSelectIdx until selectListItem is called.
     */
    private int mFocusIdx;

    private static class ListItemContainer {
        TextView item_title;
        ImageView item_focus;
    }

    public TVGuideDateAdapter(Context context) {
        mContext = context;
        mTVGuideDateList = new ArrayList<TVGuideDate>();
    }

    @Override
    public int getCount() {
        return mTVGuideDateList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemContainer holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_tvguide_date_list_item, null);
            holder = new ListItemContainer();
            holder.item_title = convertView.findViewById(R.id.menu_title);
            holder.item_focus = convertView.findViewById(R.id.focus_img);
            convertView.setTag(holder);
        }
        else {
            holder = (ListItemContainer) convertView.getTag();
        }

        holder.item_title.setText(mTVGuideDateList.get(position).getDay());

        // The selected row gets a white shape, using the focus variant only when the cursor is
        // also on it and the list is focused. Every branch sets both the background and the text
        // colour, so recycled rows never keep stale styling.
        if(position == mSelectIdx) {
            if(position == mFocusIdx && parent.isFocused())
                convertView.setBackground(mContext.getDrawable(R.drawable.shape_focus_white_bg));
            else
                convertView.setBackground(mContext.getDrawable(R.drawable.shape_white_bg));
            holder.item_title.setTextColor(Color.parseColor("#003399"));
        }
        else {
            if(position == mFocusIdx && parent.isFocused())
                convertView.setBackground(mContext.getDrawable(R.drawable.shape_focus_bg));
            else
                convertView.setBackground(mContext.getDrawable(R.drawable.shape_t_bg));

            holder.item_title.setTextColor(Color.parseColor("#D5D5D5"));
        }

        return convertView;
    }

    public void selectListItem() {
        mSelectIdx = mFocusIdx;
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing the list first, so a second call adds its dates after the existing
     * ones.
     */
    public void setGuideDateJsonString(String jsonStr) {
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            JSONArray jsonArray= jsObj.getJSONArray("js");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TVGuideDate info = new TVGuideDate(obj);
                // If several entries have today equal to 1, the last one wins. If none does, both
                // indices keep their previous values, which are 0 on a new adapter.
                if(info.getToday() == 1) {
                    mSelectIdx = i;
                    mFocusIdx = i;
                }
                mTVGuideDateList.add(info);
            }
            notifyDataSetChanged();

        } catch (JSONException e) {
            // Entries added before a JSON error stay in the list, and the adapter is not notified.
            e.printStackTrace();
        }
    }

    public int getSelectIdx() {
        return mSelectIdx;
    }

    public TVGuideDate getSelectObject() {
        return mTVGuideDateList.get(mSelectIdx);
    }

    public void keyUp() {
        if(mFocusIdx > 0) {
            mFocusIdx--;
            notifyDataSetChanged();
        }
    }
    /**
     * Stops at the last date. Neither key method changes mSelectIdx.
     */
    public void keyDown() {
        if(mFocusIdx + 1 < mTVGuideDateList.size()) {
            mFocusIdx++;
            notifyDataSetChanged();
        }
    }
}
