package com.talrelia.IPTV.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.activity.MainActivity;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Prefer;

public class PortalDialogFragment extends DialogFragment {

    private Dialog mPortalDialog;
    private EditText mEvUrl;
    private CheckBox mCbShow;
    private EditText mEvname;
    /**
     * Portal number read from the arguments; 0 is used elsewhere as the active index meaning no
     * portal is active.
     */
    private int mPortalNo;

    /**
     * The number is kept in the arguments Bundle rather than a field, so it is still there when
     * the framework recreates the fragment.
     */
    public static PortalDialogFragment newInstance(int num) {
        PortalDialogFragment f = new PortalDialogFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() returns null unless the fragment was built through newInstance.
        mPortalNo = getArguments().getInt("num");

        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_dialog_portal, null);

        mCbShow = view.findViewById(R.id.checkbox);

        mEvUrl = view.findViewById(R.id.url);
        mEvUrl.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mEvUrl.length() == 0){
                    mEvUrl.setTransformationMethod(null);
                    mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT);
                    mEvUrl.setText("http://");
                    mEvUrl.setSelection(mEvUrl.length());
                }
                return false;
            }
        });

        // Done on the soft keyboard moves focus to the active checkbox; returning false keeps the
        // default editor action as well.
        mEvUrl.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    mCbShow.requestFocus();
                }
                return false;
            }
        });

        mEvname = view.findViewById(R.id.name);
        mEvname.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    mCbShow.requestFocus();
                }
                return false;
            }
        });

        String url = Prefer.getPortalUrl(getActivity(), mPortalNo);
        String name = Prefer.getPortalname(getActivity(), mPortalNo);

        // With no stored name the field gets the default name plus the number, e.g. portal 2 shows
        // the default string followed by " 2".
        if (name != null && name.length() > 0){
            Logs.e("portal name");
            mEvname.setText(name);
        } else {
            Logs.e("portal name null");
            mEvname.setText(getResources().getString(R.string.default_portalname) + " " + mPortalNo);
        }

        if (url != null && url.length() > 0){
            if (!url.equals("http://") && !url.equals("https://")){
                mEvUrl.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEvUrl.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            }
            mEvUrl.setText(url);
        } else {
            if (mPortalNo == 1){
                mEvUrl.setText("http://");
            }
        }

        if (mEvUrl.length() > 0){
            mEvUrl.setSelection(mEvUrl.length());
        }

        // The checkbox starts ticked only when this portal is the active one.
        if (mPortalNo == Prefer.getActivePortalIdx(getActivity())){
            mCbShow.setChecked(true);
        }

        // The Save listener is null here because AlertDialog closes the dialog after any
        // builder-set button listener runs; the real handler is attached in onShow so an invalid
        // URL can keep the dialog open.
        mPortalDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.settings_portal) + " " + mPortalNo)
                .setPositiveButton(R.string.alert_dialog_save, null)
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .setView(view)
                .create();

        mPortalDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog has been shown, which is why
                // this is done in onShow.
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = mEvUrl.getText().toString();
                        String name = mEvname.getText().toString();
                        // The name is stored before the URL is checked, so it is saved even when
                        // the URL is rejected.
                        Prefer.setPortalname(getActivity(), mPortalNo, name);

                        // getText().toString() never yields null, so only the empty case reaches
                        // this branch.
                        if (url == null || url.length() == 0) {
                            Prefer.setPortalUrl(getActivity(), mPortalNo, url);
                            Prefer.setPortalID(getActivity(), mPortalNo, "");
                            Prefer.setPortalPassword(getActivity(), mPortalNo, "");
                            // If the cleared portal was active, the active index drops to 0 and a
                            // toast asks the user to check the active portal.
                            if (Prefer.getActivePortalIdx(getActivity()) == mPortalNo){
                                Prefer.setActivePortalIdx(getActivity(), 0);
                                Logs.showToast(getActivity(), getActivity().getString(R.string.check_active_portal));
                            } else {
                                Logs.showToast(getActivity(), getActivity().getString(R.string.save_portal_url, "" + mPortalNo));
                            }
                            ((MainActivity) getActivity()).updateSettingList(false);
                            mPortalDialog.dismiss();
                            return;
                        }

                        // A rejected URL leaves the dialog open with focus back on the URL field.
                        if (checkPortalUrl(url)) {
                            Prefer.setPortalUrl(getActivity(), mPortalNo, url);
                            // ID and password are reset on every valid save, even when the URL is
                            // unchanged.
                            Prefer.setPortalID(getActivity(), mPortalNo, "");
                            Prefer.setPortalPassword(getActivity(), mPortalNo, "");
                            // Ticking the box, or saving while no portal is active (index 0),
                            // makes this portal active; unticking never clears an existing active
                            // index.
                            if (mCbShow.isChecked() || Prefer.getActivePortalIdx(getActivity()) == 0){
                                Prefer.setActivePortalIdx(getActivity(), mPortalNo);
                            }
                            Logs.showToast(getActivity(), getActivity().getString(R.string.save_portal_url, "" + mPortalNo));
                            ((MainActivity) getActivity()).updateSettingList(false);
                            mPortalDialog.dismiss();
                        }
                    }
                });
            }
        });

        return mPortalDialog;
    }

    private boolean checkPortalUrl(String url){
        if (url.contains("http://") || url.contains("https://")){
            return true;
        } else {
            Logs.showToast(getActivity(), R.string.loading_invalid_portal_msg);
            mEvUrl.requestFocus();
            return false;
        }
    }

    /**
     * Shows every character as '*' while keeping the real text's length, so the cursor and
     * selection still line up.
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }
            public char charAt(int index) {
                return '*'; // This is the important part
            }
            public int length() {
                return mSource.length(); // Return default
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
