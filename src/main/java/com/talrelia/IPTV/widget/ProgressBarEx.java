/*
 * Modal loading dialog that the user cannot cancel, showing a spinning image and an optional
 * message; show also adds a blur flag to the window behind it.
 */
package com.talrelia.IPTV.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrelia.IPTV.R;

public class ProgressBarEx extends Dialog
{
    public ProgressBarEx(Context context, String text) {
        super(context, R.style.progressDailog);

        setCancelable(false);
        setContentView(R.layout.layout_dialog_progress);
        
        ImageView iv = findViewById(R.id.ivLoadingImg);
        // Rotates a full turn about the image's own centre.
        RotateAnimation anim = new RotateAnimation(
        	0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each turn takes 700 ms and repeats 3000 more times, about 3001 × 0.7 s ≈ 35 minutes of
        // spinning.
        anim.setDuration(700);
        anim.setRepeatCount(3000);
        anim.setInterpolator(new LinearInterpolator());
        iv.startAnimation(anim);
        // The message view is changed only for a non-empty text, so null or "" leaves the layout's
        // own visibility for it.
        if( text!= null && text.length() > 0 ) {
	        TextView tvMsg = findViewById(R.id.tvMsg);
	        tvMsg.setText(text);
	        tvMsg.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
	public void show() {
    	super.show();
   	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
}
