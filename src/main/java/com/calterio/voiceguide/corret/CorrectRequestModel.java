/*
 * Builds the HTTP request for a correction report. getRequestUrl() gives the server root followed
 * by pkg_correct.php, and getJsonObject() adds the six fields to the base parameters. parseJson()
 * hands the reply to the base parser and then reads its JSON object.
 */
package com.calterio.voiceguide.corret;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class CorrectRequestModel extends BaseRequestModel{

    private String mPkg;
    private String mSceneLv1;
    private String mSceneLv2;
    private String mFrom;
    private String mTo;
    private String mContent;
    
    public CorrectRequestModel(String pkg, String sceneLv1, String sceneLv2,
            String from, String to, String content) {
        mPkg = pkg;
        mSceneLv1 = sceneLv1;
        mSceneLv2 = sceneLv2;
        mFrom = from;
        mTo = to;
        mContent = content;
    }

    @Override
    public void parseJson(String pJsonString, DataRequestTask pDataRequestTask) {
        super.parseJson(pJsonString, pDataRequestTask);
        getJSONObjectData(pJsonString);
    }

    @Override
    protected String getCategoryName() {
        return "pkg_correct.php";
    }

    @Override
    protected String getRequestUrl() {
        return getServerRoot() + getCategoryName();
    }

    @Override
    protected String getMd5Key() {
        return null;
    }
 
    @Override
    public HashMap<String, String> getJsonObject() {
        HashMap<String, String> params = super.getJsonObject();
        try {
            // The three id fields are sent as empty strings when they are null.
            params.put("pkg_id", mPkg == null ? "" : mPkg);
            params.put("scene_lv1", mSceneLv1 == null ? "" : mSceneLv1);
            params.put("scene_lv2",mSceneLv2 == null ? "" : mSceneLv2);
            // The three text fields are URL-encoded as UTF-8, so, for example, a space becomes +
            // and a CJK character becomes three %XX escapes.
            params.put("from", URLEncoder.encode(mFrom,"UTF-8"));
            params.put("to",URLEncoder.encode(mTo,"UTF-8"));
            params.put("content",URLEncoder.encode(mContent,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        
        return params;
    }
}
