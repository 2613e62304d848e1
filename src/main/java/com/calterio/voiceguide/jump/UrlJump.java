/*
 * Turns a URL into navigation, then reports a page-conversion click event. A URL whose path is
 * exactly the sharejump path is treated as an in-app link keyed by its "type" query parameter.
 * Among in-app types, only the message type opens a screen, the message list. Any other URL opens
 * in WebViewActivity, with its "title" parameter as the title. The event is sent for every
 * non-empty URL, and its page name stays empty unless the message list was opened.
 */
package com.calterio.voiceguide.jump;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.clickevents.ClickEventCommon;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.msgs.MsgListActivity;
import com.calterio.voiceguide.web.WebViewActivity;

public class UrlJump {
    
    
    /**
     * Among these codes, parseUrl acts only on TYPE_MSG.
     */
    public static final int TYPE_GL = 1;
    public static final int TYPE_ZT = 2;
    public static final int TYPE_POI = 3;
    public static final int TYPE_GROUP = 4;
    public static final int TYPE_MDD = 5;
    public static final int TYPE_MSG = 6;
    public static final int TYPE_TRAVELNOTE = 7;
    public static final int TYPE_POI_LIST = 8;
    
    public static void parseUrl(Context context, String url, ClickTriggerModel preTriggerModel) {
        parseUrl(context, url, preTriggerModel, null);
    }
    
    public static void parseUrl(Context context, String url, ClickTriggerModel preTriggerModel, JsonModelItem itemData) {
        // A null or empty URL returns before any navigation or event.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        
        if (MfwCommon.DEBUG) {
            MfwLog.d("UrlJump", "parseUrl -->>" + url);
        }
        
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        String title = uri.getQueryParameter("title");
        String id = uri.getQueryParameter("id");
        
        String classname = "";
        
        // Only the path is compared, so host and scheme do not matter; for example
        // "…/mobile/public/sharejump.php?type=6" opens the message list.
        if ("/mobile/public/sharejump.php".equals(uri.getPath())) {
            if (type != null) {
                // A non-numeric type is ignored like an unknown one.
                int typeId = 0;
                try { typeId = Integer.parseInt(type); } catch (NumberFormatException e) {}
                switch (typeId) {
                    case TYPE_MSG:
                        MsgListActivity.open(context, preTriggerModel);
                        classname = ClickEventCommon.getClassNameToPageName().get(MsgListActivity.class.getName());
                        
                        break;
                    default:
                        break;
                }
            }
            
            
        } else { // 其它链接，调用webviewActivity打开
            if (!TextUtils.isEmpty(url)) {
                // A missing title becomes "" in both title arguments.
                WebViewActivity.open(context, url, title == null ? "" : title, "sharejumpPage", title == null ? "" : title, preTriggerModel);
            }
        }
        
        // For web links and unhandled types, classname is still "" when the event is sent.
        ClickEventController.sendConvert2PageEvent(context, preTriggerModel, classname);
    }
}
