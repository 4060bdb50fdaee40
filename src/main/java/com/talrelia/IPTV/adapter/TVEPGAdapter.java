package com.talrelia.IPTV.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.TVEPG;

import java.util.ArrayList;

/**
 * Shows programme guide entries as rows of time and name.
 */
public class TVEPGAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TVEPG> mTVEPGList;

    public TVEPGAdapter(Context context) {
        mContext = context;
        mTVEPGList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mTVEPGList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTVEPGList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewContainer viewContainer = null;

        if (view == null) {
            LayoutInflater mLayoutInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.activity_tvlist_epg_item, null);

            viewContainer = new ViewContainer();
            viewContainer.time = view.findViewById(R.id.time);
            viewContainer.name = view.findViewById(R.id.name);
            view.setTag(viewContainer);
        }
        else {
            viewContainer = (ViewContainer) view.getTag();
        }

        viewContainer.time.setText(mTVEPGList.get(i).getTime());
        viewContainer.name.setText(mTVEPGList.get(i).getName());

        return view;
    }

    /**
     * The previous list object is emptied before it is dropped, which also empties it for anyone
     * else holding it; the same list passed again is kept as it is. After that the caller's list
     * is kept itself, not a copy, so later changes to it show after the next notify.
     */
    public void setTVEPGList(ArrayList<TVEPG> list){
        if(mTVEPGList.size() > 0 && mTVEPGList != list) {
            mTVEPGList.clear();
        }
        mTVEPGList = list;
        notifyDataSetChanged();
    }

    private class ViewContainer {
        TextView time;
        TextView name;
        ImageView favorite;
    }
}
