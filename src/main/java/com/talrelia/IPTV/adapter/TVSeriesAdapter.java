/*
 * Lists series categories by title and marks the row at mCurrentPos with blue text while every
 * other row is white. setVODCategoryList parses a reply whose "js" array holds objects with "id"
 * and "title", and appends a VODCategory for each one. Because parsing appends, clearItems is what
 * empties the list between loads. setCurrentPos moves the marker and redraws.
 */
package com.talrelia.IPTV.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.VODCategory;
import com.talrelia.IPTV.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSeriesAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VODCategory> mTVSeriesList = null;
    /**
     * Index of the marked row. It is not checked against the list size, so a value past the end
     * simply marks no row.
     */
    private int mCurrentPos;

    public TVSeriesAdapter(Context context) {
        mContext = context;
        mTVSeriesList = new ArrayList<VODCategory>();
    }

    @Override
    public int getCount() {
        return mTVSeriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTVSeriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item_title;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_main_list_item, null);
            item_title = convertView.findViewById(R.id.title);
            // The title TextView itself is stored as the tag, because it is the only view each row
            // updates.
            convertView.setTag(item_title);
        }
        else {
            item_title = (TextView) convertView.getTag();
        }

        item_title.setText(mTVSeriesList.get(position).getTitle());

        // Both colours are set on every call, so a recycled row does not keep blue text from an
        // earlier position.
        if(position == mCurrentPos)
            item_title.setTextColor(Color.parseColor("#003399"));
        else
            item_title.setTextColor(Color.parseColor("#FFFFFF"));

        return convertView;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;

        notifyDataSetChanged();
    }

    /**
     * Appends the parsed categories and, only on success, moves the highlight to the first row.
     * The list is notified either way, as entries parsed before an error stay.
     */
    public boolean setVODCategoryList(String jsonStr) {
        boolean flag;

        flag = parsorCategory(jsonStr);
        if(flag) {
            mCurrentPos = 0;
        }
        notifyDataSetChanged();

        return flag;
    }

    public void clearItems() {
        mTVSeriesList.clear();

        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }


    private boolean parsorCategory(String str){
        try {
            JSONObject jsonObj = new JSONObject(str);
            // Every element needs both "id" and "title". A missing key throws, which ends the loop
            // and leaves the entries added earlier in the list.
            JSONArray JSONarray = jsonObj.getJSONArray("js");
            for(int i=0;i<JSONarray.length(); i++){
                JSONObject obj = JSONarray.getJSONObject(i);
                String id = obj.getString("id");
                String title = obj.getString("title");

                mTVSeriesList.add(new VODCategory(id, title));
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            Logs.printException(e);
            return false;
        }
    }
}
