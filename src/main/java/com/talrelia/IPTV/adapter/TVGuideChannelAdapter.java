/*
 * Holds one page of programme entries for a TV guide channel and draws each as a row with a start
 * and stop time, a name and an archive marker. A caller passes a JSON page response to
 * setGuideChannelJsonString. That method replaces the list, records the paging totals and chooses
 * the focused row. keyUp and keyDown then move mFocusIdx within the page, and getSelectObject and
 * getChannelDesc read the entry at that index. A row gets the focus background only while the
 * parent list itself has focus, so the highlight disappears when focus leaves the list.
 */
package com.talrelia.IPTV.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.TVGuideChannel;
import com.talrelia.IPTV.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVGuideChannelAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TVGuideChannel> mTVGuideChannelList = null;
    /**
     * Zero-based row to focus after a load, copied into mFocusIdx once the branch below has set
     * it.
     */
    private int selected_item;
    private int mFocusIdx;
    /**
     * Page last loaded. When searchPage is non-zero, the old value is first compared with the
     * request to tell paging forward from paging back, and only then overwritten.
     */
    private int cur_page;
    private int total_page;
    private int total_items;
    private int max_page_items;


    /**
     * Row view holder kept in each row's tag, so recycled rows reuse their child views without
     * another findViewById.
     */
    private static class ListItemContainer {
        TextView item_name;
        TextView item_time;
        ImageView item_mark;
    }

    public TVGuideChannelAdapter(Context context) {
        mContext = context;
        mTVGuideChannelList = new ArrayList<TVGuideChannel>();
    }

    @Override
    public int getCount() {
        return mTVGuideChannelList.size();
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
        String time;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_tvguide_channel_list_item, null);
            holder = new ListItemContainer();
            holder.item_name = convertView.findViewById(R.id.name);
            holder.item_time = convertView.findViewById(R.id.time);
            holder.item_mark = convertView.findViewById(R.id.mark_img);
            convertView.setTag(holder);
        }
        else {
            holder = (ListItemContainer) convertView.getTag();
        }

        // Builds text of the form "start ~ stop" followed by two spaces, using the entry's own
        // time strings as given.
        time = mTVGuideChannelList.get(position).getStart_time() + " ~ " + mTVGuideChannelList.get(position).getStop_time() + "  ";
        holder.item_time.setText(time);
        holder.item_name.setText(mTVGuideChannelList.get(position).getName());

        // Any positive archive mark shows the marker. Zero or a negative value hides it with GONE,
        // so it takes no space.
        if(mTVGuideChannelList.get(position).getMark_archive()>0)
            holder.item_mark.setVisibility(View.VISIBLE);
        else
            holder.item_mark.setVisibility(View.GONE);

        // Both branches set a background, so a recycled row never keeps the focus shape from its
        // previous position.
        if(position == mFocusIdx && parent.isFocused())
            convertView.setBackground(mContext.getDrawable(R.drawable.shape_focus_bg));
        else
            convertView.setBackground(mContext.getDrawable(R.drawable.list_bg_t));

        return convertView;
    }

    public void setGuideChannelJsonString(String jsonStr, int searchPage) {
        mTVGuideChannelList.clear();

        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject jsObj = object.getJSONObject("js");

            total_items = jsObj.getInt("total_items");
            max_page_items = jsObj.getInt("max_page_items");

            // Rounds up. For example, 25 items at 10 per page gives 25 / 10 = 2 with remainder 5,
            // so total_page becomes 3.
            total_page = total_items / max_page_items;
            if(total_items % max_page_items>0)
                total_page++;

            // A searchPage of 0 takes the page and selection from the response. Any other value is
            // an explicit page request from the caller.
            if(searchPage==0) {
                cur_page = jsObj.getInt("cur_page");
                if(cur_page==0)
                    cur_page++;

                // The response counts rows from 1, while the adapter counts from 0. A selected_item
                // of 0 (none) focuses the first row.
                selected_item = jsObj.getInt("selected_item") - 1;
                // Guards against a value below 1 in the response, so focus never starts at a
                // negative index.
                if(selected_item<0)
                    selected_item = 0;
            }
            else {
                // Moving to a later page focuses its first row. Moving back, or reloading the same
                // page, focuses the last slot. For example, with 10 per page, going from page 2 to
                // page 3 gives 0 and going from page 2 to page 1 gives 9.
                if(cur_page<searchPage)
                    selected_item = 0;
                else
                    selected_item = max_page_items - 1;

                cur_page = searchPage;
            }
            mFocusIdx = selected_item;


            Logs.e("cur_page : " + cur_page);
            Logs.e("total_page : " + total_page);
            Logs.e("selected_item : " + selected_item);
            Logs.e("total_items : " + total_items);
            Logs.e("max_page_items : " + max_page_items);

            // The "data" array is read only when total_items is positive, so an empty result need
            // not contain it.
            if(total_items>0) {
                JSONArray arrayObj = jsObj.getJSONArray("data");
                for (int i = 0; i < arrayObj.length(); i++) {
                    JSONObject obj = arrayObj.getJSONObject(i);
                    TVGuideChannel info = new TVGuideChannel(obj);
                    mTVGuideChannelList.add(info);
                }
            }
            notifyDataSetChanged();

        }  catch (JSONException e) {
            // On a JSON error the list stays cleared or partly filled, no notifyDataSetChanged is
            // sent, and the paging fields keep whatever was set before the failure.
            e.printStackTrace();
        }
    }

    public TVGuideChannel getSelectObject() {
        return mTVGuideChannelList.get(mFocusIdx);
    }

    public int getFocusIdx() {
        return mFocusIdx;
    }

    /**
     * Returns an empty string when the focus index is past the end of the list, for example on an
     * empty page.
     */
    public String getChannelDesc(){
        if(mFocusIdx < mTVGuideChannelList.size()) {
            return mTVGuideChannelList.get(mFocusIdx).getDesc();
        }
        return "";
    }

    public int getCurPage() {
        return cur_page;
    }

    public int getTotalPage() {
        return total_page;
    }

    public int getTotalItems() {
        return total_items;
    }

    public int getMaxPageItems() {
        return max_page_items;
    }

    public void keyUp() {
        if(mFocusIdx > 0) {
            mFocusIdx--;
            notifyDataSetChanged();
        }
    }

    public void keyDown() {
        // Stops at the last row of the current page. Neither key method ever changes cur_page.
        if(mFocusIdx + 1 < mTVGuideChannelList.size()) {
            mFocusIdx++;
            notifyDataSetChanged();
        }
    }
}
