/*
 * Shows one page of VOD entries, each with an HD or SD tag, a name, a "week and more" line and a
 * favourite icon, and highlights the row at mCurrentPos. setVODInfoListJson replaces the list from
 * a JSON page response and stores the total count, the items per page and the derived page count.
 * For each entry it strips a leading player prefix from "cmd" and reads the optional fields with
 * defaults before building a VODInfo. changeFavoriteStatus flips one entry's favourite flag in
 * memory and redraws, and the page getters expose the paging values to the caller.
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
import com.talrelia.IPTV.define.VODInfo;
import com.talrelia.IPTV.util.Logs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VODInfo> mVODInfoList = null;
    /**
     * Selected row, items per page, total items across all pages, and the number of pages those
     * items need. The last three are taken from the most recent parsed response.
     */
    private int mCurrentPos,mCntPerPage,mTotalCnt,mMaxPageCnt;


    public VODListAdapter(Context context) {
        mContext = context;
        mVODInfoList = new ArrayList<VODInfo>();
    }

    @Override
    public int getCount() {
        return mVODInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVODInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_vodlist_list_item, null);
            holder = new ViewContainer();
            holder.weekandmore = convertView.findViewById(R.id.week_and_more);
            holder.hd = convertView.findViewById(R.id.hd);
            holder.favorite = convertView.findViewById(R.id.favorite);
            holder.name = convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewContainer) convertView.getTag();
        }

        // hd marker
        if (mVODInfoList.get(position).getHd() == 1)
            holder.hd.setText("HD");
        else
            holder.hd.setText("SD");

        // name
        holder.name.setText(mVODInfoList.get(position).getName());

        // weekandmore
        holder.weekandmore.setText(mVODInfoList.get(position).getWeek_and_more());

        // background
        if(position == mCurrentPos){
            // The selected row gets the select background, white HD/SD text and blue name text.
            // The else branch resets every one of these properties, so recycled rows never keep
            // the highlight.
            convertView.setBackground(mContext.getDrawable(R.drawable.list_bg_select));
            holder.hd.setBackgroundResource(R.drawable.rectangle_select);
            holder.hd.setTextColor(Color.parseColor("#FFFFFF"));
            holder.name.setTextColor(Color.parseColor("#003399"));
            holder.weekandmore.setTextColor(Color.parseColor("#003399"));
        }else{
            convertView.setBackground(mContext.getDrawable(R.drawable.list_bg_normal));
            holder.hd.setBackgroundResource(R.drawable.rectangle_nomal);
            holder.hd.setTextColor(Color.parseColor("#4374D9"));
            holder.name.setTextColor(Color.parseColor("#D5D5D5"));
            holder.weekandmore.setTextColor(Color.parseColor("#D5D5D5"));
        }

        // favorite
        if(mVODInfoList.get(position).getFavorite()==1){
            // Only a favourite value of exactly 1 shows the icon. Any other value hides it with
            // GONE.
            holder.favorite.setVisibility(View.VISIBLE);
        }else{
            holder.favorite.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;

        notifyDataSetChanged();
    }

    public boolean setVODInfoListJson(String jsonStr) {
        return parsorVodJson(jsonStr);
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }

    private boolean parsorVodJson(String str){
        // Cleared before parsing, so a failed parse leaves the list empty or partly filled. No
        // notifyDataSetChanged is called here, whereas setCurrentPos and changeFavoriteStatus do
        // notify.
        mVODInfoList.clear();
        try {
            JSONObject JSONobj = new JSONObject(str);
            JSONObject JSONjs = JSONobj.getJSONObject("js");

            // The counts are read as strings and converted with Integer.parseInt. A non-numeric
            // value raises NumberFormatException, which this catch block does not handle.
            String total_item = JSONjs.getString("total_items");
            mTotalCnt = Integer.parseInt(total_item);
            String max_page_items = JSONjs.getString("max_page_items");
            mCntPerPage = Integer.parseInt(max_page_items);
            // Ceiling division. For example, 45 items at 20 per page gives 45 / 20 = 2 with
            // remainder 5, so mMaxPageCnt becomes 3.
            mMaxPageCnt = Integer.parseInt(total_item)/Integer.parseInt(max_page_items);
            if(Integer.parseInt(total_item)%Integer.parseInt(max_page_items) > 0){
                mMaxPageCnt++;
            }

            JSONArray JSONArrayData = JSONjs.getJSONArray("data");
            for(int i=0;i<JSONArrayData.length(); i++){
                JSONObject JSONdata = JSONArrayData.getJSONObject(i);
                String id = JSONdata.getString("id");
                String name = JSONdata.getString("name");
                int hd = JSONdata.getInt("hd");
                String cmd = JSONdata.getString("cmd");
                // strip the player prefix from the stream command
                if(cmd.length()>9){
                    String temp = cmd.substring(0, 5);
                    if(temp.compareTo("auto ")==0) {
                        cmd = cmd.substring(5);
                    }else{
                        temp = cmd.substring(0, 6);
                        if(temp.compareTo("ffrt2 ")==0 || temp.compareTo("ffrt3 ")==0) {
                            cmd = cmd.substring(6);
                        }else{
                            temp = cmd.substring(0, 9);
                            if(temp.compareTo("flusonnic")==0) {
                                cmd = cmd.substring(9);
                            }else{
                                temp = cmd.substring(0, 7);
                                if(temp.compareTo("ffmpeg ")==0) {
                                    cmd = cmd.substring(7);
                                }
                            }
                        }
                    }
                }


                // Optional fields default to 0 or an empty string when their key is absent. A key
                // that is present but has the wrong type still throws from getInt.
                int fav = 0;
                int lock = 0;
                int series =0;
                int length = 0;
                String genre = "";
                String director = "";
                String year = "";
                String week_and_more = "";
                String posterlink = "";
                String pic = "";
                String rate = "";
                String age = "";


                if (JSONdata.has("fav")){
                    fav = JSONdata.getInt("fav");
                    Logs.d("GET FAV >>> "+fav + " for id " +id  );
                }else {
                    Logs.d("NO FAV" +" === " +"for id " +id);
                }

                if (JSONdata.has("lock")){
                    lock = JSONdata.getInt("lock");
                }
                if (JSONdata.has("is_series")){
                    series = JSONdata.getInt("is_series");
                }
                if (JSONdata.has("week_and_more")) {
                    week_and_more = JSONdata.getString("week_and_more");
                }

                if (JSONdata.has("screenshot_uri")) {
                    posterlink = JSONdata.getString("screenshot_uri");
                }

                if (JSONdata.has("pic")) {
                    pic = JSONdata.getString("pic");
                }

                if (JSONdata.has("rate")){
                    rate = JSONdata.getString("rate");
                }

                if (JSONdata.has("age")){
                    age = JSONdata.getString("age");
                }

                if (JSONdata.has("genres_str")){
                    genre = JSONdata.getString("genres_str");
                }

                if (JSONdata.has("year")){
                    year = JSONdata.getString("year");
                }

                if (JSONdata.has("time")){
                    // optInt yields 0 when "time" is not a number, so unlike the getInt reads
                    // around it, a bad value here does not abort the parse.
                    length = JSONdata.optInt("time");
                }

                if (JSONdata.has("director")){
                    director = JSONdata.getString("director");
                }

                ArrayList<Integer> seriesarray = new ArrayList<Integer>();

                // Episode numbers are read only when is_series is 1 and a "series" array exists.
                // Otherwise VODInfo receives an empty list.
                if (JSONdata.has("series") && series==1){
                    JSONArray jseriesarray = JSONdata.getJSONArray("series");
                    if(jseriesarray.length()>0){
                        for(int j =0; j<jseriesarray.length();j++){
                            seriesarray.add( jseriesarray.getInt(j));
                        }
                    }

                }


                mVODInfoList.add(new VODInfo(id, name, hd, cmd, fav, lock, series, week_and_more, posterlink, pic, rate, age, genre, year, length, director, seriesarray));
            }
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the method returns false. Entries built before the error stay in
            // the list, and the paging fields keep whatever was already parsed.
            Logs.printException(e);
            return false;
        }
    }


    /**
     * Row view holder stored in each row's tag, so getView looks up the child views only when it
     * inflates a new row.
     */
    private class ViewContainer {
        TextView weekandmore;
        TextView hd;
        ImageView favorite;
        TextView name;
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
     * Only a value of 1 becomes 0, and every other value becomes 1. The change applies to the
     * in-memory entry alone and is then redrawn.
     */
    public void changeFavoriteStatus(int idx){
        if(mVODInfoList.get(idx).getFavorite() == 1){
            mVODInfoList.get(idx).setFavorite(0);
        }else {
            mVODInfoList.get(idx).setFavorite(1);
        }
        notifyDataSetChanged();
    }
}
