/*
 * Holds the string constants used to label click events: three status values, event field names
 * tagged with EventFieldsAnnotation, event codes in two groups, key names, and a table that maps
 * class names to page labels. Callers read the static fields directly and call
 * getClassNameToPageName to turn a class name into a page label. The table is built on the first
 * call and kept in a static field, so every later call returns that same map. The imported classes
 * serve only as sources of class-name keys for the table. Several constants in different groups
 * hold the same text, so a value on its own cannot show which constant produced it.
 */
package com.calterio.voiceguide.clickevents;

import com.calterio.voiceguide.account.AccountActivity;
import com.calterio.voiceguide.annotation.EventFieldsAnnotation;
import com.calterio.voiceguide.appwall.AppWallActivity;
import com.calterio.voiceguide.comments.CommentsActivity;
import com.calterio.voiceguide.feedback.FeedBackActivity;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.morepage.about.AboutActivity;
import com.calterio.voiceguide.msgs.MsgListActivity;
import com.calterio.voiceguide.search.SearchActivity;
import com.calterio.voiceguide.ui.StartCover;
import com.calterio.voiceguide.ui.my.MyFragment;
import com.calterio.voiceguide.ui.official.CatPanel;
import com.calterio.voiceguide.ui.official.HomeFragmentForList;
import com.calterio.voiceguide.ui.official.PreviewPanel;
import com.calterio.voiceguide.ui.official.VoicePanel;
import com.calterio.voiceguide.ui.translate.TransFragment;
import com.calterio.voiceguide.ui.translate.TransHistoryPanel;
import com.calterio.voiceguide.web.WebViewActivity;
import com.calterio.voiceguide.webview.MfwWebView;

import java.util.HashMap;

/**
 * Has only static members and no declared constructor, so Java supplies a public no-argument one
 * and any instance carries no state of its own.
 */
public class ClickEventCommon{
	/**
	 * Statuses are strings, not numbers, so they must be compared with equals. For example,
	 * STATUS_SUCCESS.equals("1") is true, but the int 1 or the string "01" never matches. Failed,
	 * cancel and success map to "-1", "0" and "1".
	 */
	public static final String STATUS_FAILED = "-1";
	public static final String STATUS_CANCEL = "0";
	public static final String STATUS_SUCCESS = "1";

	//key generic 
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String act = "act";
    /**
     * isPublic is false here and on every id field in this class except msg_id (mddid, book_id,
     * travelnote_id, sentence_id and pkg_id are all false). Their paired name fields, such as
     * book_name, pkg_name and mddname, are marked true.
     */
    @EventFieldsAnnotation(key = "" , isPublic = false)
    public static final String id= "id" ;
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String title = "title";//标题
	/**
	 * This annotation leaves key out, while most fields spell it out. keyword, description,
	 * sentence_id and pkg_id do the same, so for these five the key value is whatever default the
	 * annotation type declares.
	 */
	@EventFieldsAnnotation(isPublic = false)
	public static final String url = "url";
    /**
     * to_url is the only key field here with no EventFieldsAnnotation, so a reflective
     * getAnnotation call for that type on this field returns null.
     */
    public static final String to_url = "to_url";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String page = "page";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String hardware_model = "hardware_model";	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String type = "type";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String index = "index";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String name = "name";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String error = "error";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String tab = "tab";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String from_code = "from_code";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String to_code = "to_code";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String app_ver_to = "app_ver_to";
	/**
	 * current_url, current_title and base_url join url and jump_url in being marked isPublic =
	 * false.
	 */
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String current_url = "current_url";
    @EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String current_title = "current_title";
    @EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String mddid= "mddid";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String mddname= "mddname";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String share_to = "share_to";
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String base_url = "base_url";
    @EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String size_img = "size_img";
	
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String book_id = "book_id";
	
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String book_ver = "book_ver";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String book_name = "book_name" ;
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final  String jump_url="jump_url" ;
	
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String consume = "consume";
    @EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String travelnote_id="travelnote_id";
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String travelnote_name="travelnote_name";
	/**
	 * username is marked false while has_username beside it is true. They are separate key
	 * strings, so a caller can set one without the other.
	 */
	@EventFieldsAnnotation(key = "" , isPublic = false)
	public static final String username="username";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String has_username="has_username";
	
	@EventFieldsAnnotation(isPublic = false)
	public static final String keyword= "keyword"; 
	@EventFieldsAnnotation(isPublic = false)
	public static final String description= "description"; 
	@EventFieldsAnnotation(isPublic = false)
	public static final String sentence_id = "sentence_id";
	/**
	 * sentence_source is public while sentence_id above it is not, even though both describe the
	 * same sentence.
	 */
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String sentence_source = "sentence_source";
	
	@EventFieldsAnnotation(isPublic = false)
	public static final String pkg_id = "pkg_id";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String pkg_name = "pkg_name";
	
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String jump_type = "jump_type";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String target_page = "target_page";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String click_button= "click_button";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String msg_type = "msg_type";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String msg_id = "msg_id";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String recommend_name = "recommend_name";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String group_name = "group_name";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String share_type = "share_type";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String change_icon = "change_icon";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String change_name = "change_name";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String change_gender = "change_gender";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String change_city= "change_city";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String type_update= "type_update";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String reg = "reg";
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String trigger = "trigger";
	
	/**
	 * This is the field name "status", which is a different thing from the STATUS_ values above.
	 * Those are the values ("-1", "0", "1") that would be stored under a key like this one.
	 */
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String status = "status";
	
	@EventFieldsAnnotation(key = "" , isPublic = true)
	public static final String portal = "portal";
	
	
	//VoiceGuide ClickEvent code
	public static final String MFWClick_VoiceGuide_EventCode_share = "share";
	/**
	 * Holds the same text as the error key field, MFWClick_VoiceGuide_Key_error and
	 * MFWClick_TravelGuide_EventCode_error. A received "error" therefore matches all four
	 * constants under equals.
	 */
	public static final String MFWClick_VoiceGuide_EventCode_error = "error";
	public static final String MFWClick_VoiceGuide_EventCode_book = "book";
	public static final String MFWClick_VoiceGuide_EventCode_book_chapter_read = "book_chapter_read";
	public static final String MFWClick_VoiceGuide_EventCode_book_correct = "book_correct";
	
	/**
	 * The global_ codes cover book, package and sentence actions. Each action has its own code
	 * rather than sharing one code plus a type key.
	 */
	public static final String MFWClick_VoiceGuide_EventCode_global_book_share = "global_book_share";
	public static final String MFWClick_VoiceGuide_EventCode_global_pkg_download = "global_pkg_download";
	public static final String MFWClick_VoiceGuide_EventCode_global_sentence_play = "global_sentence_play";
	public static final String MFWClick_VoiceGuide_EventCode_global_sentence_share = "global_sentence_share";
	public static final String MFWClick_VoiceGuide_EventCode_global_sentence_search = "global_sentence_search";
	public static final String MFWClick_VoiceGuide_EventCode_global_sentence_fav = "global_sentence_fav";
	public static final String MFWClick_VoiceGuide_EventCode_global_sentence_translate = "global_sentence_translate";
	/**
	 * MFWClick_TravelGuide_EventCode_global_ad_banner_click holds exactly the same text, so string
	 * comparison treats the two groups' codes as one.
	 */
	public static final String MFWClick_VoiceGuide_EventCode_global_ad_banner_click="global_ad_banner_click";	
	public static final String MFWClick_VoiceGuide_EventCode_global_ad_banner_close="global_ad_banner_close";
	/**
	 * banner_browser forms a load, share and click triple, matching the browser triples in the
	 * TravelGuide block.
	 */
	public static final String MFWClick_VoiceGuide_EventCode_banner_browser_click = "banner_browser_click";
	public static final String MFWClick_VoiceGuide_EventCode_banner_browser_share = "banner_browser_share";	
	public static final String MFWClick_VoiceGuide_EventCode_banner_browser_load = "banner_browser_load";
	//key
	public static final String MFWClick_VoiceGuide_Key_error = "error";
	/**
	 * Each key constant in this block holds the same text as the generic field with the same
	 * suffix. For example, MFWClick_VoiceGuide_Key_page and page are both "page", so switching
	 * from one to the other leaves the key string unchanged.
	 */
	public static final String MFWClick_VoiceGuide_Key_description = "description";
	public static final String MFWClick_VoiceGuide_Key_sentence_id = "sentence_id";
	public static final String MFWClick_VoiceGuide_Key_pkg_id = "pkg_id";
	public static final String MFWClick_VoiceGuide_Key_pkg_name = "pkg_name";
	public static final String MFWClick_VoiceGuide_Key_share_to = "share_to";
	public static final String MFWClick_VoiceGuide_Key_keyword = "keyword";
	public static final String MFWClick_VoiceGuide_Key_page = "page";
	public static final String MFWClick_VoiceGuide_Key_from_code = "from_code";
	public static final String MFWClick_VoiceGuide_Key_to_code = "to_code";
	public static final String MFWClick_VoiceGuide_Key_title = "title";
	public static final String MFWClick_VoiceGuide_Key_url = "url";
	public static final String MFWClick_VoiceGuide_Key_sentence_source = "sentence_source";
	
	//TravelGuide ClickEvent code
	public static final String MFWClick_TravelGuide_EventCode_error = "error";
	/**
	 * Second code group. Its values do not overlap the VoiceGuide block except where the text
	 * repeats, as with error and global_ad_banner_click.
	 */
	public static final String MFWClick_TravelGuide_EventCode_global_book_stat="global_book_stat";
	public static final String MFWClick_TravelGuide_EventCode_travelguide_recommend = "travelguide_recommend";
	public static final String MFWClick_TravelGuide_EventCode_travelnote_search_by_user = "travelnote_search_by_user";
	public static final String MFWClick_TravelGuide_EventCode_poi_search_by_user = "poi_search_by_user";
	public static final String MFWClick_TravelGuide_EventCode_sale_search_by_user = "sale_search_by_user";
	public static final String MFWClick_TravelGuide_EventCode_search = "search";
	public static final String MFWClick_TravelGuide_EventCode_poi_list_load = "poi_list_load";
	public static final String MFWClick_TravelGuide_EventCode_global_book_download="global_book_download";
	public static final String MFWClick_TravelGuide_EventCode_poi = "poi";
	
	public static final String MFWClick_TravelGuide_EventCode_theme_book_list = "theme_book_list";
	
	public static final String MFWClick_TravelGuide_EventCode_book_list_by_mdd = "book_list_by_mdd";
	
	public static final String MFWClick_TravelGuide_EventCode_travelnote_list_by_mdd = "travelnote_list_by_mdd";
	
	public static final String MFWClick_TravelGuide_EventCode_poi_list_by_mdd_and_type_id = "poi_list_by_mdd_and_type_id";
	
	public static final String MFWClick_TravelGuide_EventCode_poi_list_change_mode = "poi_list_change_mode";
	public static final String MFWClick_TravelGuide_EventCode_open_poi_map = "open_poi_map";
	public static final String MFWClick_TravelGuide_EventCode_open_book_phone = "open_book_phone";
	public static final String MFWClick_TravelGuide_EventCode_open_poi_phone = "open_poi_phone";
	public static final String MFWClick_TravelGuide_EventCode_open_poi_image = "open_poi_image";
	
	public static final String MFWClick_TravelGuide_EventCode_open_poi_comment_image = "open_poi_comment_image";
	
	public static final String MFWClick_TravelGuide_EventCode_convert2page = "convert2page";
	public static final String MFWClick_TravelGuide_EventCode_url2page = "url2page";
	
	/**
	 * The travelnote, travelnote_comment, sale, theme and general browsers each get their own load
	 * and click codes. All except travelnote_comment also get a share code, so one browser action
	 * is split across several distinct strings.
	 */
	public static final String MFWClick_TravelGuide_EventCode_travelnote_comment_browser_load = "travelnote_comment_browser_load";
	public static final String MFWClick_TravelGuide_EventCode_poi_share = "poi_share";
	public static final String MFWClick_TravelGuide_EventCode_poi_click_reservation = "poi_click_reservation";
	public static final String MFWClick_TravelGuide_EventCode_travelnote_browser_load = "travelnote_browser_load";
	public static final String MFWClick_TravelGuide_EventCode_travelnote_browser_share = "travelnote_browser_share";
	
	public static final String MFWClick_TravelGuide_EventCode_travelnote_browser_click = "travelnote_browser_click";
	public static final String MFWClick_TravelGuide_EventCode_travelnote_comment_browser_click = "travelnote_comment_browser_click";
	
	public static final String MFWClick_TravelGuide_EventCode_sale_browser_load = "sale_browser_load";
	public static final String MFWClick_TravelGuide_EventCode_sale_browser_share = "sale_browser_share";
	
	public static final String MFWClick_TravelGuide_EventCode_sale_browser_click = "sale_browser_click";
	
	public static final String MFWClick_TravelGuide_EventCode_poi_product_click = "poi_product_click";
	public static final String MFWClick_TravelGuide_EventCode_sale_click_buy = "sale_click_buy";
	
	
	public static final String MFWClick_TravelGuide_EventCode_theme_browser_load = "theme_browser_load";
	public static final String MFWClick_TravelGuide_EventCode_theme_browser_share = "theme_browser_share";
	
	public static final String MFWClick_TravelGuide_EventCode_theme_browser_click = "theme_browser_click";

	/**
	 * The mfwsdk_msg and msg_center codes sit apart from the msg_type and msg_id keys, which are
	 * field names, not codes.
	 */
	public static final String MFWClick_TravelGuide_EventCode_mfwsdk_msg = "mfwsdk_msg";
	public static final String MFWClick_TravelGuide_EventCode_msg_center = "msg_center";
	/**
	 * The four transfer_ outcomes are four separate event codes (error, failed, ignore, succeeded)
	 * rather than one code combined with the STATUS_ values.
	 */
	public static final String MFWClick_TravelGuide_EventCode_transfer_error = "transfer_error";
	public static final String MFWClick_TravelGuide_EventCode_transfer_failed = "transfer_failed";
	public static final String MFWClick_TravelGuide_EventCode_transfer_ignore = "transfer_ignore";
	public static final String MFWClick_TravelGuide_EventCode_transfer_succeeded = "transfer_succeeded";
	/**
	 * Unlike most browser groups here, default_browser has only load and click codes, with no
	 * share code.
	 */
	public static final String MFWClick_TravelGuide_EventCode_default_browser_load = "default_browser_load";
	public static final String MFWClick_TravelGuide_EventCode_default_browser_click = "default_browser_click";
	public static final String MFWClick_TravelGuide_EventCode_click_app = "click_app";
	public static final String MFWClick_TravelGuide_EventCode_app_update_clicked = "app_update_clicked";
	public static final String MFWClick_TravelGuide_EventCode_clear_search_history="clear_search_history";
	public static final String MFWClick_TravelGuide_EventCode_clean_cache = "clean_cache";
	
	/**
	 * general_browser follows the full load, share and click triple like the sale, theme and
	 * banner browsers.
	 */
	public static final String MFWClick_TravelGuide_EventCode_general_browser_load = "general_browser_load";
	public static final String MFWClick_TravelGuide_EventCode_general_browser_share = "general_browser_share";
	public static final String MFWClick_TravelGuide_EventCode_general_browser_click = "general_browser_click";
	
	public static final String MFWClick_TravelGuide_EventCode_global_ad_banner_click="global_ad_banner_click";
	
	/**
	 * h5_login and login are distinct codes, so counting logins means reading both strings.
	 */
	public static final String MFWClick_TravelGuide_EventCode_h5_login = "h5_login";
	public static final String MFWClick_TravelGuide_EventCode_login = "login";
	public static final String MFWClick_TravelGuide_EventCode_user_info_update = "user_info_update";
	public static final String MFWClick_TravelGuide_EventCode_forget_password = "forget_password";
	
	public static final String MFWClick_TravelGuide_EventCode_mdd="mdd";
	
	/**
	 * send_local_push and click_local_push pair a send event with a later click on the same push.
	 */
	public static final String MFWClick_TravelGuide_EventCode_send_local_push = "send_local_push";
	public static final String MFWClick_TravelGuide_EventCode_click_local_push = "click_local_push";
	
	public static final String MFWClick_TravelGuide_EventCode_randompass = "randompass";
	public static final String MFWClick_TravelGuide_EventCode_randompass_share = "randompass_share";
	
	/**
	 * Each favourite target (mdd, travelnote, poi, sale) has its own code instead of sharing one
	 * code with a type key.
	 */
	public static final String MFWClick_TravelGuide_EventCode_favorite_mdd="favorite_mdd";
	public static final String MFWClick_TravelGuide_EventCode_favorite_travelnote="favorite_travelnote";
	public static final String MFWClick_TravelGuide_EventCode_favorite_poi="favorite_poi";
	public static final String MFWClick_TravelGuide_EventCode_favorite_sale="favorite_sale";
	
	public static final String MFWClick_TravelGuide_EventCode_page_search_click_tab="page_search_click_tab";
	/**
	 * poi_hotel_date_changed and hotel_search_date_changed differ only in their prefix; they are
	 * separate strings.
	 */
	public static final String MFWClick_TravelGuide_EventCode_poi_hotel_date_changed="poi_hotel_date_changed";
	public static final String MFWClick_TravelGuide_EventCode_hotel_search_date_changed="hotel_search_date_changed";
	public static final String MFWClick_TravelGuide_EventCode_poi_hotel_click_channel="poi_hotel_click_channel";
	
	/*Page mdd click*/
	public static final String MFWClick_TravelGuide_EventCode_page_mdd_click_module_else = "page_mdd_click_module_else";
	
	// page more click 
	public static final String MFWClick_TravelGuide_EventCode_page_more_click = "page_more_click";
	/**
	 * page_home_click_portal and click_mdd_portal are separate codes, while portal above is the
	 * key name that could accompany either.
	 */
	public static final String MFWClick_TravelGuide_EventCode_page_home_click_portal = "page_home_click_portal";
	
	public static final String MFWClick_TravelGuide_EventCode_click_mdd_portal = "click_mdd_portal";
	
	/**
	 * click_recommend and click_recommend_group are separate codes, and the recommend_name and
	 * group_name keys above are separate field names.
	 */
	public static final String MFWClick_TravelGuide_EventCode_click_recommend = "click_recommend";
	public static final String MFWClick_TravelGuide_EventCode_click_recommend_group = "click_recommend_group";
	
	
	/**
	 * Stays null until getClassNameToPageName first runs. After that it holds the single map that
	 * every call returns.
	 */
	private static HashMap<String, String> classNameToPageName = null;
	/**
	 * Builds the table only when the field is still null and returns the stored map on every later
	 * call. Callers receive the map itself, so a put or remove they make changes what all later
	 * callers see. A lookup with a class name that was never put returns null from HashMap.get.
	 */
	public static HashMap<String, String> getClassNameToPageName(){
		if(classNameToPageName==null){
			// Keys are fully qualified names from Class.getName(), so a lookup must pass that
			// form. A simple name such as "MyFragment" finds nothing, and a nested class would
			// need its dollar-separated binary name.
			classNameToPageName = new HashMap<String,String>();
			// HashMap keeps no insertion order, so iterating this table does not list the pages in
			// the order they are put here.
			classNameToPageName.put("com.calterio.voiceguide.toWeb",  "推送");
			// Given the import, the key here is "com.calterio.voiceguide.ui.StartCover". That
			// exact string must be passed to get to read this label.
			classNameToPageName.put(StartCover.class.getName(), "启动");
			// Like "com.calterio.voiceguide.toWeb", this is a literal key with no class behind it.
			// Callers must use the same text.
			classNameToPageName.put("com.calterio.voiceguide.startX", "应用外调用");
			// The fragments and panels below are keyed the same way as activities, by their own
			// class names, so a fragment lookup does not depend on the hosting activity.
			classNameToPageName.put(MyFragment.class.getName(),"我的");
			classNameToPageName.put(HomeFragmentForList.class.getName(), "首页");
			classNameToPageName.put(TransFragment.class.getName(), "在线翻译");
			classNameToPageName.put(CatPanel.class.getName(), "场景页");
			classNameToPageName.put(PreviewPanel.class.getName(), "预览页");
			classNameToPageName.put(VoicePanel.class.getName(), "语句列表");
			classNameToPageName.put(TransHistoryPanel.class.getName(), "翻译历史");
			classNameToPageName.put(MoreActivity.class.getName(), "设置页");
			classNameToPageName.put(SearchActivity.class.getName(), "");
			classNameToPageName.put(MfwWebView.class.getName(), "浏览器基类");
			// This key comes from a method call instead of a class literal. It is evaluated once,
			// when the table is first built, and later changes to what that call would return
			// never reach the map.
			classNameToPageName.put(WebViewActivity.getClassName(3), "通用浏览器");
			classNameToPageName.put(MsgListActivity.class.getName(), "消息中心");
			classNameToPageName.put(AccountActivity.class.getName(), "登录");
			classNameToPageName.put(AboutActivity.class.getName(), "关于");
			classNameToPageName.put(AppWallActivity.class.getName(), "更多应用推荐");
			classNameToPageName.put(FeedBackActivity.class.getName(), "意见反馈");
			classNameToPageName.put(CommentsActivity.class.getName(), "留言板");
		}
		// Returns the shared instance, not a copy.
		return classNameToPageName;
	}
}
