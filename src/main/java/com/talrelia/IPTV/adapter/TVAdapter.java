/*
 * Holds a list of genres parsed from a JSON reply, shows their titles and marks one row as
 * current. setTVGenreList parses the "js" array into TVGenre items, resets the focus to the first
 * row on success and redraws. clearItems empties the list, and setCurrentPos and
 * getCurrentPosition move and report the highlighted row.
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
import com.talrelia.IPTV.define.TVGenre;
import com.talrelia.IPTV.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TVGenre> mTVGenreList;
    /**
     * Index of the highlighted row; it is not checked against the list size.
     */
    private int mCurrentPos = 0;

    public TVAdapter(Context context) {
        super();
        mContext = context;
        mTVGenreList = new ArrayList<TVGenre>();
    }

    @Override
    public int getCount() {
        return mTVGenreList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTVGenreList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView item_title = null;
        // A recycled row keeps its TextView in the tag, so the title view is looked up only once
        // per inflated row.
        if (view == null) {
            LayoutInflater mLayoutInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.activity_main_list_item, null);
            item_title = view.findViewById(R.id.title);
            view.setTag(item_title);
        }
        else {
            item_title = (TextView) view.getTag();
        }
        
        item_title.setText(mTVGenreList.get(i).getTitle());

        // Every row is recoloured because a recycled row may still carry the highlight colour.
        if (i == mCurrentPos)
            item_title.setTextColor((Color.parseColor("#003399")));
        else
            item_title.setTextColor((Color.parseColor("#FFFFFF")));

        return view;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        notifyDataSetChanged();
    }

    /**
     * Parsing appends to the current list, so call clearItems first to replace it. On failure
     * focus is kept, but items parsed before the error stay and are notified.
     */
    public boolean setTVGenreList(String jsonStr) {
        boolean result = parsorGenre(jsonStr);
        if (result) {
            mCurrentPos = 0;
        }
        notifyDataSetChanged();

        return result;
    }

    public void clearItems(){
        mTVGenreList.clear();
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    /**
     * Expects an object whose "js" key holds an array of objects. Each entry needs "id" and
     * "title" strings, while "number" is optional and is left null when absent.
     */
    private boolean parsorGenre(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray JSONarray = jsonObj.getJSONArray("js");

            // Entries are appended in array order, so list index i matches array index i only when
            // the list started out empty.
            for(int i = 0; i < JSONarray.length(); i++) {
                JSONObject obj = JSONarray.getJSONObject(i);
                String id = obj.getString("id");
                String title = obj.getString("title");
                String number=null;
                if(obj.has("number")) number = obj.getString("number");
                mTVGenreList.add(new TVGenre(id, title, number));
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Logs.printException(e);

            return false;
        }

        return true;
    }
}
