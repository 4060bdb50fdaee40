/*
 * Lists a fixed set of six settings labels, adds a stored value after some of them, and colours
 * one row as the current position. getView takes the portal name and the city from Prefer for rows
 * 0 and 4, and asks MainActivity whether a portal's data is loaded so it can colour that row.
 * setCurrentPos moves the highlight and redraws.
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
import com.talrelia.IPTV.activity.MainActivity;
import com.talrelia.IPTV.util.Prefer;

public class SettingsAdapter extends BaseAdapter {
    /**
     * The row index equals the array index, so the switch cases 0, 4 and 5 in getView depend on
     * this order.
     */
    private int mSettingsArray[] = {
        R.string.settings_portal_1,
        R.string.settings_mac,
        R.string.settings_accountinfo,
        R.string.settings_player,
        R.string.settings_location,
        R.string.settings_password_change
    };
    private int mCurrentPos;
    private Context mContext;

    public SettingsAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mSettingsArray.length;
    }

    @Override
    public Object getItem(int i) {
        return mSettingsArray[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView item_title = null;
        if (view == null) {
            LayoutInflater mLayoutInflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.activity_main_list_item, null);
            item_title = view.findViewById(R.id.title);
            view.setTag(item_title);
        }
        else {
            item_title = (TextView) view.getTag();
        }
        
        // Rows 1 to 3 never get a value and show only their label.
        String value = "";
        switch(i) {
            case 0:
                // Runs on every bind of row 0, including the redraws that follow setCurrentPos.
                MainActivity.set_pin_step_init();
                if ((Prefer.getPortalUrl(mContext, (i + 1)).length() > 0) && (!Prefer.getPortalUrl(mContext, (i + 1)).equals("http://"))) {
                    value = Prefer.getPortalname(mContext, (i + 1));
                    if (value.length() == 0) {

                        value = "IPTV "+(i+1);
                        Prefer.setPortalname(mContext, (i+1), value);
                    }
                }
                break;
            case 4:
                value = Prefer.getYourCity(mContext);
                break;
            case 5:
                value = "Password Change";
                break;
        }

        // Rows 0 and 4 join the label and the value with a dash, while row 5 shows its fixed text
        // in place of the label; an empty value leaves only the label.
        if (value.length() > 0) {
            if (i == 0 || i == 4)
                item_title.setText(mContext.getString(mSettingsArray[i]) + "   -   " + value);
            else if (i == 5)
                item_title.setText(value);
        }
        else
            item_title.setText(mContext.getString(mSettingsArray[i]));

        // The current position wins over the loaded-portal colour. getDataPortal is 1-based, so
        // portal 1 maps to row 0.
        if (i == mCurrentPos)
            item_title.setTextColor(Color.parseColor("#003399"));
        else if (MainActivity.getDataLoad() && i == (MainActivity.getDataPortal() - 1))
            item_title.setTextColor(Color.parseColor("#FFAABB"));
        else
            item_title.setTextColor(Color.parseColor("#FFFFFF"));

        return view;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return mCurrentPos;
    }
}
