/*
 * Shows a loading dialog made of a spinning image and a message. createDialog builds a themed
 * instance, sizes and centers its window, loads the spin animation and sets the text, recording
 * the instance in a static field; the spin starts when the window focus changes.
 * createLoadingDialog instead builds a plain Dialog from the same layout and starts the spin at
 * once. show and hide catch and drop any exception.
 */
package com.calterio.voiceguide.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;

public final class TransProgressDialog extends Dialog {

    /**
     * The latest createDialog result; setTitile and setMessage return it, not this. Each dialog
     * keeps its own text view and animation.
     */
    private static TransProgressDialog mDialog = null;

    /**
     * Set only by createDialog. For instances built through the constructors it stays null, and
     * setMessage then changes nothing.
     */
    private TextView tvMsg;

    private Animation loadingAnimation;

    private Context context = null;

    public TransProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TransProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static TransProgressDialog createDialog(Context context, String message) {
        mDialog = new TransProgressDialog(context, R.style.trans_loading_dialog);
        mDialog.setContentView(R.layout.trans_loadding_dialog);

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        // Sizes are in dp scaled by Config._Density; at density 2.0 the window is 140*2=280 by
        // 105*2=210 px.
        lp.width = (int) (140 * Config._Density);
        lp.height = (int) (105 * Config._Density);
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);

        mDialog.loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.trans_loading_anim);

        // Looked up after setContentView, because the lookup searches the dialog's content.
        mDialog.tvMsg = (TextView) mDialog.findViewById(R.id.loading_tipText);
        mDialog.tvMsg.setText(message);

        return mDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The spin restarts on every focus change, whether focus is gained or lost.
        if (mDialog == null) {
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.loading_img);
        imageView.startAnimation(loadingAnimation);
    }

    /**
     * The title argument is not used.
     */
    public TransProgressDialog setTitile(String strTitle) {
        return mDialog;
    }

    public TransProgressDialog setMessage(String strMessage) {
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return mDialog;
    }

    /**
     * Returns a separate Dialog that is not recorded in mDialog and has no focus hook, so the
     * animation is started here, before the dialog is shown.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.trans_loadding_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView loadingImage = (ImageView) v.findViewById(R.id.loading_img);
        TextView tipTextView = (TextView) v.findViewById(R.id.loading_tipText);

        Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.trans_loading_anim);
        loadingImage.startAnimation(loadingAnim);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.trans_loading_dialog);
        // The dialog_view layout becomes the content and fills the dialog window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void hide() {
        // hide also dismisses, so the dialog is removed rather than just made invisible;
        // exceptions from either call are dropped.
        try {
            super.hide();
            super.dismiss();
        } catch (Exception e) {

        }
    }
}
