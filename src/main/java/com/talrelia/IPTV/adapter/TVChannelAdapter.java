/*
 * Parses one page of a channel list from a JSON reply and shows each channel with its number,
 * name, favourite mark and logo, colouring each row by the focus and by the playing channel.
 * parsorChannelJson replaces the list and stores the paging figures, the selected row and the
 * current page, which the getters then report. Logos live in a separate list filled by
 * addLogolistitem and are matched to channels by name. A backup list lets a caller save and later
 * restore the channel list. Several mutators do not redraw, so the caller must notify after them.
 */
package com.talrelia.IPTV.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.TVChannel;
import com.talrelia.IPTV.define.TVLOGO;
import com.talrelia.IPTV.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVChannelAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TVChannel> mTVChannelList;
    /**
     * Logos are found by name with a linear scan, and the first logo with a matching name wins.
     */
    private ArrayList<TVLOGO> mlogoList;
    /**
     * Taken from "total_items" and "max_page_items" in the last parsed reply.
     */
    private int mTotalCnt, mCntPerPage;
    /**
     * Row of the channel being played; setCurPlayFocus sets it and getView compares it with the
     * focus row.
     */
    private int mCurrentPlayPos;
    private int mCurrentPos = 0;
    private int mselecteditem;
    private int mcurpage;
    /**
     * Number of pages, rounded up from the total count and the page size.
     */
    private int mMaxPageCnt = 0;
    /**
     * setbackupChannelList copies element references into this list, so the channel objects are
     * shared with the live list and a favourite change shows in both.
     */
    private ArrayList<TVChannel> mbackupTVChannelList;


    public TVChannelAdapter(Context context) {
        super();
        mContext = context;
        mTVChannelList = new ArrayList<TVChannel>();
        mbackupTVChannelList = new ArrayList<TVChannel>();
        mlogoList = new ArrayList<TVLOGO>();
    }

    public int getLogoCount() {
        return mlogoList.size();
    }

    /**
     * Returns null when no logo has this name.
     */
    public Bitmap getcurlogo(String name) {
        TVLOGO mlitem;
        for (int i = 0; i < mlogoList.size(); i++) {
            mlitem = mlogoList.get(i);
            if (mlitem.getName().equals(name)) {
                return mlitem.getbitmap();
            }
        }

        return null;
    }

    /**
     * Gives -1 when no logo has this name, and getView relies on that to hide the logo view.
     */
    public int getLogoitem(String name) {
        TVLOGO mlitem;
        for (int i = 0; i < mlogoList.size(); i++) {
            mlitem = mlogoList.get(i);
            if (mlitem.getName().equals(name)) {
                return i;
            }
        }

        return -1;
    }


    public Object getLogolistitem(int i) {
        return mlogoList.get(i);
    }

    public void addLogolistitem(TVLOGO item){
        mlogoList.add(item);
    }

    @Override
    public int getCount() {
        return mTVChannelList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTVChannelList.get(i);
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
            view = mLayoutInflater.inflate(R.layout.activity_tvlist_list_item, null);

            viewContainer = new ViewContainer();
            viewContainer.number = view.findViewById(R.id.number);
            viewContainer.chlogo = view.findViewById(R.id.chlogo);
            viewContainer.favorite = view.findViewById(R.id.favorite);
            viewContainer.name = view.findViewById(R.id.name);
            view.setTag(viewContainer);
        }
        else {
            viewContainer = (ViewContainer) view.getTag();
        }

        viewContainer.number.setText(mTVChannelList.get(i).getNumber());
        viewContainer.name.setText(mTVChannelList.get(i).getName());

        // There are four styles. A row that is neither focused nor playing gets the plain style,
        // focus only gets the select background, focus and play together get the current-play
        // background, and play only gets the alternate current-play background. With focus 3 and
        // play 5, row 3 gets the select style and row 5 the play-only style.
        if (i !=  mCurrentPlayPos && i != mCurrentPos) {
            view.setBackground(mContext.getDrawable(R.drawable.list_bg_t));
            viewContainer.number.setBackgroundResource(R.drawable.rectangle_nomal);

            viewContainer.number.setTextColor(Color.parseColor("#4374D9"));
            viewContainer.name.setTextColor(Color.parseColor("#D5D5D5"));
        }
        else if (i == mCurrentPos && i != mCurrentPlayPos) {
            view.setBackground(mContext.getDrawable(R.drawable.list_bg_select));
            viewContainer.number.setBackgroundResource(R.drawable.rectangle_select);

            viewContainer.number.setTextColor(Color.parseColor("#D5D5D5"));
            viewContainer.name.setTextColor(Color.parseColor("#003399"));
        }
        else if (i == mCurrentPos && i == mCurrentPlayPos) {
            view.setBackground(mContext.getDrawable(R.drawable.list_bg_curplay));
            viewContainer.number.setBackgroundResource(R.drawable.rectangle_select);

            viewContainer.number.setTextColor(Color.parseColor("#D5D5D5"));
            viewContainer.name.setTextColor(Color.parseColor("#003399"));
        }
        else {
            view.setBackground(mContext.getDrawable(R.drawable.list_bg_curplay_));
            viewContainer.number.setBackgroundResource(R.drawable.rectangle_select);

            viewContainer.number.setTextColor(Color.parseColor("#D5D5D5"));
            viewContainer.name.setTextColor(Color.parseColor("#003399"));
        }

        // Only a favourite value of 1 shows the star, and any other value hides it.
        if (mTVChannelList.get(i).getFavorite() == 1)   viewContainer.favorite.setVisibility(View.VISIBLE);
        else    viewContainer.favorite.setVisibility(View.GONE);

        if(mTVChannelList.get(i).haslogo()) {
            // The logo is looked up by the name text just set on the row, so a channel's logo must
            // be stored under that exact display name.
            int midx = getLogoitem(viewContainer.name.getText().toString());
            if(midx > -1) {
                if (mlogoList.get(midx).getbitmap() != null) {
                    viewContainer.chlogo.setImageBitmap(mlogoList.get(midx).getbitmap());
                    viewContainer.chlogo.setVisibility(View.VISIBLE);
                }
                else   viewContainer.chlogo.setVisibility(View.GONE);
            }
            else   viewContainer.chlogo.setVisibility(View.GONE);
        }
        else   viewContainer.chlogo.setVisibility(View.GONE);

        return view;
    }

    /**
     * Redraws at once, unlike setCurPlayFocus, which only stores the row until the next redraw.
     */
    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        notifyDataSetChanged();
    }

    public void setCurPlayFocus(int pos) {
        mCurrentPlayPos = pos;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must redraw after parsing.
     */
    public boolean setTVChannelJson(String jsonStr) {
        return parsorChannelJson(jsonStr);
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    /**
     * Copies element references, not the channel objects themselves.
     */
    public void setbackupChannelList() {
        mbackupTVChannelList.clear();
        mbackupTVChannelList.addAll(mTVChannelList);
    }

    /**
     * Replaces the live list with the saved one without redrawing.
     */
    public void setrollbackChannelList() {
        mTVChannelList.clear();
        mTVChannelList.addAll(mbackupTVChannelList);
    }

    public int getselecteditem() {
        return mselecteditem;
    }

    public int getcurpage() {
        return mcurpage;
    }

    private boolean parsorChannelJson(String jsonStr) {
        // The old list is emptied before parsing, so a failed parse leaves only the entries read
        // before the error.
        mTVChannelList.clear();

        try {
            JSONObject JSONObj = new JSONObject(jsonStr);
            JSONObject JSONjs = JSONObj.getJSONObject("js");

            // The paging fields arrive as strings and are converted with Integer.parseInt.
            String total_item = JSONjs.getString("total_items");
            mTotalCnt = Integer.parseInt(total_item);

            String max_page_items = JSONjs.getString("max_page_items");
            mCntPerPage = Integer.parseInt(max_page_items);

            // The server value is 1-based and stored 0-based, e.g. 5 becomes 4. Values below 1
            // become 0, the first row.
            mselecteditem = Integer.parseInt(JSONjs.getString("selected_item"));
            if (mselecteditem < 1) mselecteditem = 0;
            else mselecteditem--;
            
            mcurpage = Integer.parseInt(JSONjs.getString("cur_page"));
            // The page number stays 1-based, and anything below 1 is raised to 1.
            if (mcurpage < 1) mcurpage = 1;

            // This is ceiling division: 25 items at 10 per page gives 2 whole pages with a
            // remainder of 5, so 3 pages.
            mMaxPageCnt = Integer.parseInt(total_item) / Integer.parseInt(max_page_items);
            int mdv = Integer.parseInt(total_item) % Integer.parseInt(max_page_items);
            if (mdv > 0) mMaxPageCnt++;

            JSONArray JSONArrayData = JSONjs.getJSONArray("data");

            JSONObject JSONdata;
            for(int i = 0; i < JSONArrayData.length(); i++) {
                JSONdata = JSONArrayData.getJSONObject(i);
                // "id", "number", "use_http_tmp_link", "cmd" and "fav" are required, and a missing
                // one fails the whole parse; "name" and "logo" fall back to empty strings.
                String id = JSONdata.getString("id");
                String name = JSONdata.optString("name");
                String number = JSONdata.getString("number");
                String temp_link = JSONdata.getString("use_http_tmp_link");
                String cmdurl = JSONdata.getString("cmd");
                String logo = JSONdata.optString("logo");

                // Strip the player prefix from the stream command
                if(cmdurl.length() > 9) {
                    // Only commands longer than nine characters are checked; "auto stream" becomes
                    // "stream", and "flusonnic" is cut with no space after it. Shorter commands
                    // are kept as they are.
                    if(cmdurl.substring(0,5).compareTo("auto ") == 0)
                        cmdurl = cmdurl.substring(5);
                    else if(cmdurl.substring(0,6).compareTo("ffrt2 ") == 0)
                        cmdurl = cmdurl.substring(6);
                    else if(cmdurl.substring(0,6).compareTo("ffrt3 ") == 0)
                        cmdurl = cmdurl.substring(6);
                    else if(cmdurl.substring(0,9).compareTo("flusonnic") == 0)
                        cmdurl = cmdurl.substring(9);
                    else if(cmdurl.substring(0,7).compareTo("ffmpeg ") == 0)
                        cmdurl = cmdurl.substring(7);
                }

                // "fav" is read as an int, and getView shows the star only when it is 1.
                int fav = JSONdata.getInt("fav");
                mTVChannelList.add(new TVChannel(id, name, number, cmdurl, temp_link, fav, logo));
            }
        } catch(JSONException e) {
            e.printStackTrace();
            Logs.printException(e);

            return false;
        }
        
        return true;
    }

    public int getCountPerPage() {
        return mCntPerPage;
    }

    public int getMaxPageCnt() {
        return mMaxPageCnt;
    }
    public int getTotalCnt() {
        return mTotalCnt;
    }

    /**
     * Removes the item without redrawing, and later rows shift down by one, so the caller may need
     * to update the focus and play rows.
     */
    public void deleteItem(int pos) {
        mTVChannelList.remove(pos);
    }

    public void changeFavoriteStatus(int idx) {
        // Toggles to 0 only from 1; any other value, 0 included, becomes 1.
        if(mTVChannelList.get(idx).getFavorite() == 1)
            mTVChannelList.get(idx).setFavorite(0);
        else
            mTVChannelList.get(idx).setFavorite(1);

        notifyDataSetChanged();
    }

    private class ViewContainer {
        TextView number;
        TextView name;
        ImageView chlogo;
        ImageView favorite;
    }
}
