/*
 * Shows one statement's text and lets the user type a correction for it. submit() sends the
 * statement's fields plus the typed text as a CorrectRequestModel over HTTP through
 * RequestController. The reply comes back to handleDataRequestTaskMessage, which parses it and
 * then either toasts the server's error message or toasts success and closes the screen. The
 * progress dialog is shown before the request goes out and hidden once a success, failure or
 * cancel result arrives.
 */
package com.calterio.voiceguide.corret;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;

import java.io.UnsupportedEncodingException;

public class CorrectErrorActivity extends VoiceGuideBaseActivity implements View.OnClickListener{

    /**
     * open() hands the statement over through the static mItem rather than the intent, so the
     * activity must be started through this method. A screen recreated in a new process has no
     * mItem and closes at once.
     */
    public static void open(Context context, Statement item, String pkgId, String catId) {
        // Because mItem is static, calling open() again before an earlier screen submits replaces
        // the statement that screen will send.
        mItem = item;
        Intent intent = new Intent(context, CorrectErrorActivity.class);
        intent.putExtra("pkgId", pkgId);
        intent.putExtra("catId", catId);
        context.startActivity(intent);
    }
    private static Statement mItem;
    
    private String mPkgId;
    private String mCatId;
    
    private EditText mEt;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a statement there is nothing to show or send, so the screen closes before any
        // view is inflated.
        if (mItem == null) {
            finish();
            return;
        }
        mPkgId = getIntent().getStringExtra("pkgId");
        mCatId = getIntent().getStringExtra("catId");
        setContentView(R.layout.activity_correct);
        mEt = (EditText) findViewById(R.id.correct_et);
        ((TextView)findViewById(R.id.correct_tv)).setText(mItem.getText());
        findViewById(R.id.topright_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        
        mEt.requestFocus();
        
        // One dialog is built per screen and reused by every show and hide.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
	    mProgressDialog.setMessage("正在提交...");
    }
    
    private void showProgressDialog() {
        try {
            // The check keeps repeated taps on submit from showing the dialog again. Any exception
            // from show() is swallowed, which leaves the request running without a dialog.
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    private void hideProgressDialog() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
            
        case R.id.topright_btn:
            submit();
            break;

        default:
            break;
        }
    }
    
    public void submit() {
        String msg = mEt.getText().toString();
        // Empty input only shows a toast and sends no request.
        if(TextUtils.isEmpty(msg)) {
            Toast.makeText(this, "请输入纠错信息", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            // The model takes pkgId, catId, parentId, subject and text from the statement, in that
            // order, as pkg, sceneLv1, sceneLv2, from and to. The typed message goes in as
            // content.
            RequestController.requestData(new CorrectRequestModel(mItem.getPkgId(), mItem.getCatId(),
                    mItem.getParentId(), mItem.getSubject(), 
                    mItem.getText(), msg), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
        }
    }
    
    @Override
    protected void handleDataRequestTaskMessage(
            int what,
            DataRequestTask task) {
        // The cast holds because submit() is the only request this screen issues.
        CorrectRequestModel model = (CorrectRequestModel) task.getModel();
        switch (what) {
        // request succeeded
        case DataRequestEngine.REQUEST_SUCCESS:
            try {
                model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                if(model.hasError()) {
                    Toast.makeText(this, model.getErrorMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (UnsupportedEncodingException e) {
                
            }
            // finish() does not end this method, so the dialog is dismissed after a success as
            // well as after an error reply.
            hideProgressDialog();
            break;

        // request failed or canceled
        case DataRequestEngine.REQUEST_FAILURE:
        // Failure and cancel show no message, and the typed text stays, so the user can submit
        // again.
        case DataRequestEngine.REQUEST_CANCEL:
            hideProgressDialog();
            break;

        default:
            break;
        }
    }

}
