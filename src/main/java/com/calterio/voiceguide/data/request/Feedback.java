/*
 * Holds user feedback and serializes it as the Base64-encoded comment, the email, app version,
 * channel and device type. The signed-in user id is added only when it is present.
 */
package com.calterio.voiceguide.data.request;

import android.util.Base64;

import com.calterio.voiceguide.Config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends RequestData implements Serializable {
    private String comment;
    private String mEmail;
    private String mVerName;
    
    private String uid;
    
    private String mChannel;

	public Feedback(String deviceid, String mComment, String mEmail, String mVerName, String mChannel) {
        super(deviceid);
        // The comment is encoded with the platform default charset. Base64.DEFAULT inserts line
        // breaks into long output. setComment stores its argument as given, without encoding it.
        comment = Base64.encodeToString(mComment.getBytes(), Base64.DEFAULT);
        this.mEmail = mEmail;
        this.mVerName = mVerName;
        // The uid is read from Config once, at construction. Later changes to Config.Uid reach
        // this object only through setUid.
        uid = Config.Uid;
        this.mChannel = mChannel;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    
	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		obj.put("comment", comment);
		// A null or empty uid leaves the key out of the body altogether.
		if (uid != null && !uid.equals("")) {
			obj.put("uid", uid);
		}
		obj.put("email", this.mEmail);
		obj.put("device_type", Config.DEVICE_TYPE);

		obj.put("ver", this.mVerName);
		obj.put("channel", this.mChannel);
		return obj;
	}
}
