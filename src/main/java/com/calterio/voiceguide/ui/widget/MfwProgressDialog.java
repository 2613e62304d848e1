/*
 * ProgressDialog that can set its message and show in one call. Its hide also dismisses the dialog
 * and prints any exception instead of throwing it.
 */
package com.calterio.voiceguide.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MfwProgressDialog extends ProgressDialog {

    public MfwProgressDialog(Context context, int theme) {
        super(context, theme);

    }

    public MfwProgressDialog(Context context) {
        super(context);

    }

    @Override
    public void show() {
        super.show();

    }

    public void show(String msg) {
        setMessage(msg);
        show();
    }
    
    @Override
    public void hide(){
        try {
            super.hide();
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }

}
