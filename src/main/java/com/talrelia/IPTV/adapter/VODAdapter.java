/*
 * Lists VOD categories by title and draws the row at mCurrentPos in blue and the others in white.
 * setVODCategoryList appends one VODCategory for each element of the reply's "js" array and, on
 * success, moves the marker to row 0. clearItems empties the list, and setCurrentPos moves the
 * marker. Each change is followed by notifyDataSetChanged, so the list redraws.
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

public class VODAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VODCategory> mVODList = null;
    /**
     * Marked row index. It is reset to 0 only after a successful parse and is otherwise set by
     * callers through setCurrentPos.
     */
    private int mCurrentPos;

    public VODAdapter(Context context) {
        mContext = context;
        mVODList = new ArrayList<VODCategory>();
    }

    @Override
    public int getCount() {
        return mVODList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVODList.get(position);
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
            // The row's single TextView is kept as the tag in place of a holder object.
            convertView.setTag(item_title);
        }
        else {
            item_title = (TextView) convertView.getTag();
        }

        item_title.setText(mVODList.get(position).getTitle());

        // Setting the colour in both branches keeps recycled rows from carrying over the marked
        // colour.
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
     * Returns false on malformed JSON and then leaves mCurrentPos unchanged. The list is notified
     * either way, as entries parsed before an error stay.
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

    /**
     * Parsing appends, so call this before loading a different category set to avoid mixing old
     * and new rows.
     */
    public void clearItems() {
        mVODList.clear();

        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }


    private boolean parsorCategory(String str){
        try {
            JSONObject jsonObj = new JSONObject(str);
            // The reply must have a "js" array whose elements each carry string "id" and "title"
            // values. The first missing key makes the parse return false.
            JSONArray JSONarray = jsonObj.getJSONArray("js");
            for(int i=0;i<JSONarray.length(); i++){
                JSONObject obj = JSONarray.getJSONObject(i);
                String id = obj.getString("id");
                String title = obj.getString("title");

                mVODList.add(new VODCategory(id, title));
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            Logs.printException(e);
            return false;
        }
    }
}
