/*
 * Shows a full-height popup with one channel's programme guide, fetched from the portal in two
 * steps through a Handler. onCreate queues TVGUIDE_GET_DATE, whose response fills the date list
 * and queues TVGUIDE_GET_CHANNEL for page 0. That response fills the programme list for the
 * selected date. A failed date load closes the popup, while a failed programme load shows the
 * empty text. Keys switch focus between the two lists and page through programmes. Centre on a
 * programme with an archive mark reports its EPG id and closes the popup. While the loading
 * spinner is visible every key-down is swallowed.
 */
package com.talrelia.IPTV.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.adapter.TVGuideChannelAdapter;
import com.talrelia.IPTV.adapter.TVGuideDateAdapter;
import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.define.TVChannel;
import com.talrelia.IPTV.net.HttpCallback;
import com.talrelia.IPTV.net.HttpNetAsyc;
import com.talrelia.IPTV.util.Logs;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TvGuidePopupDialog extends Dialog {
    private ListView mDateListView;
    private ImageView mProgressImg;

    private TVGuideChannelAdapter mChannelAdapter;
    private TVGuideDateAdapter mDateAdapter;
    private TVChannel mTVChannel;
    private FrameLayout mProgressLayout;
    private ListView mChannelListView;
    private TextView mChannelDesc;
    private boolean bDateSearch;
    private TextView mEmptyText;
    /**
     * Passed unchanged to every HttpNetAsyc request this dialog makes.
     */
    private Map mHeaderMap;

    private OnTvGuideDialogListener mListener;
    private Context mContext;
    /**
     * Query text such as "type=epg&..." is appended straight onto this value, so it must already
     * end where a parameter can start, e.g. with '?'.
     */
    private String mPortalUrl;

    private final Handler mTVGuideHandler = new TVGuideHandler(this);

    /**
     * A weak reference keeps queued requests from holding a closed dialog in memory; messages for
     * a collected dialog are ignored.
     */
    private static class TVGuideHandler extends Handler {
        private final WeakReference<TvGuidePopupDialog> mDialog;

        public TVGuideHandler(TvGuidePopupDialog dialog) {
            mDialog = new WeakReference<TvGuidePopupDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            TvGuidePopupDialog dialog = mDialog.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }
    }

    /**
     * TVGUIDE_GET_DATE loads the week's dates. TVGUIDE_GET_CHANNEL loads one page of programmes
     * for the selected date; msg.obj must be an Integer page number, because it is unboxed to int.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case Define.TVGUIDE_GET_DATE:
                // The spinner is not hidden on a successful date load; it stays up through the
                // chained programme request, whose response hides it.
                showProgressBarEX();
                String strReq = mPortalUrl + "type=epg&action=get_week&JsHttpRequest=1-xml";
                Logs.e(strReq);
                // With no result or an empty BODY there are no dates to request programmes for, so
                // the whole dialog closes.
                new HttpNetAsyc(mContext, strReq, mHeaderMap, new HttpCallback() {
                    @Override
                    public void response(Map<String, ?> result) {
                        String strBody;
                        if (result != null) {
                            strBody = (String) result.get("BODY");
                            Logs.e(strBody);
                            if (!TextUtils.isEmpty(strBody)) {
                                // The adapter parses the week's JSON and picks a selected index,
                                // and the list then scrolls to that row.
                                mDateAdapter.setGuideDateJsonString(strBody);
                                mDateListView.setSelection(mDateAdapter.getSelectIdx());
                                bDateSearch = true;
                                // obtainMessage(what, obj) boxes 0 as an Integer, which matches
                                // the unboxing cast in the GET_CHANNEL case.
                                Message msg = mTVGuideHandler.obtainMessage(Define.TVGUIDE_GET_CHANNEL, 0);
                                mTVGuideHandler.sendMessage(msg);
                            } else {
                                Logs.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                                dismiss();
                            }
                        } else {
                            Logs.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                            dismiss();
                        }
                    }
                }).execute();
                break;
            case Define.TVGUIDE_GET_CHANNEL:
                showProgressBarEX();
                // final so the callback can hand the same page number to the adapter.
                final int page = (int) msg.obj;
                // E.g. channel id 5 on page 2 gives "...ch_id=5&date=<selected
                // date>&p=2&JsHttpRequest=1-xml"; the date comes from the date adapter's current
                // selection.
                String strReq1 = mPortalUrl + "type=epg&action=get_simple_data_table&ch_id=" + mTVChannel.getId() + "&date=" + mDateAdapter.getSelectObject().getDate() + "&p=" + page + "&JsHttpRequest=1-xml";
                Logs.e(strReq1);

                new HttpNetAsyc(mContext, strReq1, mHeaderMap, new HttpCallback() {
                    @Override
                    public void response(Map<String, ?> result) {
                        String strBody;
                        if (result != null) {
                            strBody = (String) result.get("BODY");
                            Logs.e(strBody);
                            if (!TextUtils.isEmpty(strBody)) {
                                mChannelAdapter.setGuideChannelJsonString(strBody, page);
                                // With items, the empty text is hidden, focus moves to the
                                // programme list and the focused programme's description is shown;
                                // with none, the empty text shows and the description is cleared.
                                if (mChannelAdapter.getTotalItems() > 0) {
                                    mEmptyText.setVisibility(View.GONE);
                                    mChannelListView.requestFocus();
                                    mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                                    mDateAdapter.notifyDataSetChanged();
                                } else {
                                    mEmptyText.setVisibility(View.VISIBLE);
                                    mChannelDesc.setText("");
                                }
                                // Every branch of this callback hides the spinner, which unblocks
                                // key input again.
                                dismissProgressBarEX();
                            } else {
                                mEmptyText.setVisibility(View.VISIBLE);
                                Logs.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                                dismissProgressBarEX();
                            }
                        } else {
                            mEmptyText.setVisibility(View.VISIBLE);
                            Logs.showToast(mContext, R.string.tvlist_not_Load_tv_guide);
                            dismissProgressBarEX();
                        }
                        bDateSearch = false;
                    }
                }).execute();
                break;
            default:
                break;
        }
    }

    /**
     * The visibility check stops the date-then-programme chain from restarting the animation. One
     * turn takes 700 ms and the repeat count is 3000, so it runs about 3001 × 0.7 s ≈ 35 minutes
     * unless cleared.
     */
    private void showProgressBarEX() {
        if (mProgressLayout.getVisibility() != View.VISIBLE) {
            mProgressLayout.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(700);
            rotate.setRepeatCount(3000);
            LinearInterpolator lin = new LinearInterpolator();
            rotate.setInterpolator(lin);
            mProgressImg.startAnimation(rotate);
        }
    }

    /**
     * clearAnimation must come first, or the rotation keeps running on the hidden image.
     */
    private void dismissProgressBarEX() {
        mProgressImg.clearAnimation();
        mProgressLayout.setVisibility(View.GONE);
    }

    public interface OnTvGuideDialogListener {
        void onSelectTvGuide(String epg_id);
    }

    /**
     * Only stores its arguments; nothing is fetched until onCreate.
     */
    public TvGuidePopupDialog(Context context, OnTvGuideDialogListener l, String mPortalUrl, Map map, TVChannel ch) {
        super(context);
        mContext = context;
        mListener = l;
        this.mPortalUrl = mPortalUrl;
        mHeaderMap = map;
        mTVChannel = ch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setGravity(Gravity.TOP);
        this.setCancelable(true);
        this.setContentView(R.layout.layout_tvguide_popup);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.MenuAnimation;
        // The window height is set to the full display height; the width keeps its layout default.
        lp.height = size.y;
        getWindow().setAttributes(lp);

        mProgressLayout = findViewById(R.id.progress_layout);
        mProgressImg = findViewById(R.id.ivLoadingImg);

        mDateListView = findViewById(R.id.date_list);
        mDateAdapter = new TVGuideDateAdapter(getContext());
        mDateListView.setAdapter(mDateAdapter);

        mChannelListView = findViewById(R.id.channel_list);
        mChannelAdapter = new TVGuideChannelAdapter(getContext());
        mChannelListView.setAdapter(mChannelAdapter);

        mEmptyText = findViewById(R.id.empty_text);
        mChannelDesc = findViewById(R.id.channel_desc);

        // sendMessage queues the first fetch, so it runs after onCreate returns and the views
        // above are in place.
        Message msg = mTVGuideHandler.obtainMessage(Define.TVGUIDE_GET_DATE);
        mTVGuideHandler.sendMessage(msg);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is acted on; other actions are reported as unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // While a request is loading every key is consumed, Back included, so the popup stays open
        // until the response arrives.
        if (mProgressLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Moving through dates only changes the highlight; programmes reload only on
                // centre.
                if (mDateListView.isFocused()) {
                    mDateAdapter.keyUp();
                } else {
                    // On the top row of a page, Up asks for the previous page, e.g. page 3
                    // requests page 2; on page 1 nothing happens.
                    int index = mChannelAdapter.getFocusIdx();
                    if (index == 0) {
                        int currPage = mChannelAdapter.getCurPage();
                        if (currPage - 1 >= 1) {
                            Message msg = mTVGuideHandler.obtainMessage(Define.TVGUIDE_GET_CHANNEL, (currPage - 1));
                            mTVGuideHandler.sendMessage(msg);
                        }
                    } else {
                        mChannelAdapter.keyUp();
                        mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mDateListView.isFocused()) {
                    mDateAdapter.keyDown();
                } else {
                    int index = mChannelAdapter.getFocusIdx();
                    int maxPageCnt = mChannelAdapter.getMaxPageItems();
                    // On the last row of a page, Down asks for the next page while one exists.
                    // E.g. with 10 items per page and focus 9 on page 2 of 3, it requests page 3;
                    // on the last page nothing happens.
                    if (index + 1 == maxPageCnt) {
                        int currPage = mChannelAdapter.getCurPage();
                        int totalPage = mChannelAdapter.getTotalPage();
                        if (currPage + 1 <= totalPage) {
                            Message msg = mTVGuideHandler.obtainMessage(Define.TVGUIDE_GET_CHANNEL, (currPage + 1));
                            mTVGuideHandler.sendMessage(msg);
                        }
                    } else {
                        mChannelAdapter.keyDown();
                        mChannelDesc.setText(mChannelAdapter.getChannelDesc());
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Both adapters are notified so they redraw their focus highlight after focus
                // moves between the lists; Left and Right are always consumed.
                if (mChannelListView.isFocused()) {
                    mDateListView.requestFocus();
                    mChannelAdapter.notifyDataSetChanged();
                    mDateAdapter.notifyDataSetChanged();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mDateListView.isFocused()) {
                    mChannelListView.requestFocus();
                    mChannelAdapter.notifyDataSetChanged();
                    mDateAdapter.notifyDataSetChanged();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mDateListView.isFocused()) {
                    // Choosing a date reloads programmes from page 0 for that date.
                    mDateAdapter.selectListItem();
                    Message msg = mTVGuideHandler.obtainMessage(Define.TVGUIDE_GET_CHANNEL, 0);
                    mTVGuideHandler.sendMessage(msg);
                } else {
                    // Only programmes with an archive mark above 0 are reported; for any other
                    // programme, centre is consumed and nothing happens.
                    if (mChannelAdapter.getSelectObject().getMark_archive() > 0) {
                        mListener.onSelectTvGuide(mChannelAdapter.getSelectObject().getEpg_id());
                        dismiss();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                return true;
            default:
                break;
        }
        // Up, Down and unhandled keys still go through the default dispatch.
        return super.dispatchKeyEvent(event);
    }
}
