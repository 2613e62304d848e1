/*
 * Builds analytics events and hands them to MfwClickAgent. Each public send method fills a list of
 * EventItemModel key/value pairs under a fixed event name, then calls sendEvent. sendEvent copies
 * the list into an EventModel, adds the fields of the given ClickTriggerModel through
 * parsePreTriggerModel, and sends the result. parsePreTriggerModel reads the model's annotated
 * fields by reflection and calls itself on a nested preInfo model, so the whole chain of earlier
 * trigger models goes into one nested JSON value. All methods are static and keep no state between
 * calls.
 */
package com.calterio.voiceguide.clickevents;

import android.content.Context;
import android.text.TextUtils;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.statistics.agent.MfwClickAgent;
import com.calterio.base.statistics.event.EventModel;
import com.calterio.voiceguide.advertise.ADsModelItem;
import com.calterio.voiceguide.annotation.EventFieldsAnnotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickEventController {

	/**
	 * The one place that passes a finished event to MfwClickAgent; every public send method
	 * reaches it through sendEvent.
	 */
	private static void send(Context context, EventModel event) {
		MfwClickAgent.setEvent(context, event);
	}

	/**
	 * Common path for every public send method: the caller's params go in first, then the trigger
	 * model's fields, then the event is sent.
	 */
	private static void sendEvent(Context context, String eventName, ArrayList<EventItemModel> list, ClickTriggerModel currentTriggerPoint) {
		// Nothing is sent when the param list or the trigger model is null. An empty list sends the
		// event with the trigger model's params only.
		if (list == null || currentTriggerPoint == null) {
			return;
		}

		// The event name is passed through unchanged, so each caller's literal name is exactly
		// what the analytics side receives.
		EventModel event = new EventModel(eventName);
		// Each item goes into the public or the private group according to its own isPublic flag.
		for (EventItemModel eventItem : list) {
			if (eventItem.isPublic()) {
				event.addPublicParams(eventItem.getKey(), eventItem.getValue());
			} else {
				event.addPrivateParams(eventItem.getKey(), eventItem.getValue());
			}
		}
		// Called with a non-null event, so the trigger fields go straight into the event and the
		// returned JSON object is discarded.
		parsePreTriggerModel(currentTriggerPoint, event);

		send(context, event);
	}

	/**
	 * Reads every annotated field of the trigger model through its getter. With an event the values are
	 * added as params; without one they are collected into the returned JSON object (used for nested models).
	 */
	private static JSONObject parsePreTriggerModel(ClickTriggerModel triggerModel, EventModel event) {
		// Filled only when event is null, that is, on a recursive call for a nested trigger model.
		JSONObject jsonObject = new JSONObject();
		// Uses the runtime class, and getDeclaredFields sees only fields declared on that exact
		// class, so fields a subclass inherits from ClickTriggerModel are not read when a subclass
		// instance is passed.
		Class<? extends ClickTriggerModel> cls = triggerModel.getClass();
		Field[] fields = cls.getDeclaredFields();
		// Getters are looked up among the declared methods of the same class, so a getter must be
		// declared there too.
		Method[] methods = cls.getDeclaredMethods();
		if (fields != null) {
			for (Field field : fields) {
				Annotation[] annotations = field.getDeclaredAnnotations();
				Method getter = null;
				for (Method method : methods) {
					// Case-insensitive match of "get" plus the field name: field uuid matches
					// getUuid and field preInfo matches getPreInfo. The first match in the method
					// array wins.
					if (method.getName().equalsIgnoreCase("get" + field.getName())) {
						getter = method;
						break;
					}
				}
				// Fields with no such getter are skipped. This covers the static key constants and
				// TAG, since no method such as getTAG is declared.
				if (getter == null) {
					continue;
				}

				if (annotations == null) {
					if (MfwCommon.DEBUG) {
						throw new IllegalArgumentException("must set EventFieldsAnnotation to ClickTriggerModel's field of" + field.getName());
					}
					continue;
				}

				Object obj = null;
				try {
					// A failing getter leaves obj null, so the field is skipped below. The stack
					// trace is printed only in debug builds.
					obj = getter.invoke(triggerModel);
				} catch (Exception e) {
					if (MfwCommon.DEBUG) {
						e.printStackTrace();
					}
				}
				// Null values add no key. A root model with no preInfo sends no _tpre, and a
				// cloned model whose uuid is unset sends no _tid.
				if (obj == null) {
					continue;
				}

				// A nested model becomes a JSONObject of its own annotated fields, and its preInfo
				// recurses again. A model at level 2 yields _tpre holding its parent's fields,
				// whose _tpre holds the root's fields.
				if (obj instanceof ClickTriggerModel) {
					obj = parsePreTriggerModel((ClickTriggerModel) obj, null);
				}

				// Annotations other than EventFieldsAnnotation are ignored, so a field with only
				// other annotations adds nothing.
				for (Annotation annotation : annotations) {
					if (annotation instanceof EventFieldsAnnotation) {
						EventFieldsAnnotation myAnnotation = (EventFieldsAnnotation) annotation;

						if (event != null) {
							// public params
							if (myAnnotation.isPublic()) {
								// The public branch casts to String, so any field marked isPublic
								// must hold a String. A non-String value throws
								// ClassCastException, which is not caught here.
								event.addPublicParams(myAnnotation.key(), (String) obj);
							} else {
								// Private params take the object as it is: a boxed Integer for
								// level, or the JSONObject built above for preInfo.
								event.addPrivateParams(myAnnotation.key(), obj);
							}
						} else {
							try {
								// Used only on recursive calls. A JSONException from put is
								// ignored and that key is left out.
								jsonObject.put(myAnnotation.key(), obj);
							} catch (JSONException e) {
							}
						}
					}
				}

			}
		}
		// Only recursive calls use this; the top-level call from sendEvent ignores it.
		return jsonObject;
	}

	public static void sendPkgDownEvent(Context context, ClickTriggerModel currentTriggerPoint, String name, String id) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("pkg_name", name));
		// Concatenating with "" turns a null id into the text "null" instead of failing.
		params.add(new EventItemModel("pkg_id", "" + id));
		sendEvent(context, "global_pkg_download", params, currentTriggerPoint);
	}

	public static void sendSentenceFavEvent(Context context, ClickTriggerModel currentTriggerPoint, String page, String pkgName, int action, String pkgId, String sentenceId) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("page", page));
		params.add(new EventItemModel("pkg_name", pkgName));
		// The int action is sent as its decimal text, so 1 becomes "1".
		params.add(new EventItemModel("status", "" + action));
		// The page argument is sent under both "page" and "sentence_source".
		params.add(new EventItemModel("sentence_source", page));
		params.add(new EventItemModel("sentence_id", sentenceId));
		params.add(new EventItemModel("pkg_id", "" + pkgId));

		sendEvent(context, "global_sentence_fav", params, currentTriggerPoint);
	}

	public static void sendSentencePlayEvent(Context context, ClickTriggerModel currentTriggerPoint, String page, String pkgName, String pkgId, String sentenceId) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("page", page));
		params.add(new EventItemModel("pkg_name", pkgName));
		params.add(new EventItemModel("sentence_source", page));
		params.add(new EventItemModel("sentence_id", sentenceId));
		params.add(new EventItemModel("pkg_id", "" + pkgId));

		sendEvent(context, "global_sentence_play", params, currentTriggerPoint);
	}

	public static void sendSentenceShareEvent(Context context, ClickTriggerModel currentTriggerPoint, String page, String pkgName, String shareTo, String shareState, String pkgId, String sentenceId) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("page", page));
		params.add(new EventItemModel("pkg_name", pkgName));
		params.add(new EventItemModel("sentence_source", page));
		params.add(new EventItemModel("share_to", shareTo));
		params.add(new EventItemModel("status", shareState));
		params.add(new EventItemModel("sentence_id", sentenceId));
		params.add(new EventItemModel("pkg_id", "" + pkgId));

		sendEvent(context, "global_sentence_share", params, currentTriggerPoint);
	}

	public static void sendSentenceTransEvent(Context context, ClickTriggerModel currentTriggerPoint, String source, String target, String text) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("from_code", source));
		params.add(new EventItemModel("to_code", target));
		params.add(new EventItemModel("keyword", text));

		sendEvent(context, "global_sentence_translate", params, currentTriggerPoint);
	}

	public static void sendSentenceSearchEvent(Context context, ClickTriggerModel currentTriggerPoint, String pkgName, String pkgId, String key) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("pkg_name", pkgName));
		params.add(new EventItemModel("keyword", key));
		params.add(new EventItemModel("pkg_id", "" + pkgId));

		sendEvent(context, "global_sentence_search", params, currentTriggerPoint);
	}

	/**
	 * Overload that sends a plain page id; the ADsModelItem overload below sends the same event
	 * name with title, index, url and id.
	 */
	public static void sendBannerClickEvent(Context context, ClickTriggerModel currentTriggerPoint, String id, String url, String title) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("page", id));
		params.add(new EventItemModel("title", title));
		params.add(new EventItemModel("url", url));

		sendEvent(context, "global_ad_banner_click", params, currentTriggerPoint);
	}

	public static void sendBannerCloseEvent(Context context, ClickTriggerModel currentTriggerPoint, String id) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("page", id));

		sendEvent(context, "global_ad_banner_close", params, currentTriggerPoint);
	}

	public static void sendShareEvent(Context context, ClickTriggerModel currentTriggerPoint, int channelId, int status, String errorDetail) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("share_type", "" + channelId));
		params.add(new EventItemModel("status", "" + status));
		params.add(new EventItemModel("error", errorDetail));

		// Channel id and status go out as decimal text, and errorDetail is passed through as it
		// is, including null.
		sendEvent(context, "share", params, currentTriggerPoint);
	}

	public static void sendLoginEvent(Context context, ClickTriggerModel currentTriggerPoint, int isAlreadyLogin, int reg) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("status", "" + isAlreadyLogin));
		params.add(new EventItemModel("reg", "" + reg));

		sendEvent(context, "login", params, currentTriggerPoint);
	}

	@Deprecated
	public static void sendUrl2PageEnvent(Context context, ClickTriggerModel currentTriggerPoint, String type, String page, String url) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("type", "" + type));
		params.add(new EventItemModel("target_page", page));
		params.add(new EventItemModel("url", url));

		sendEvent(context, "url2page", params, currentTriggerPoint);
	}

	public static void sendMsgClickEvent(Context context, ClickTriggerModel currentTriggerPoint, String msgType, String msgId) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("msg_id", msgId));
		params.add(new EventItemModel("msg_type", msgType));
		// Status is always "1" for this event.
		params.add(new EventItemModel("status", "" + 1));

		sendEvent(context, "mfwsdk_msg", params, currentTriggerPoint);
	}

	public static void sendBannerClickEvent(Context context, ClickTriggerModel currentTriggerPoint, ADsModelItem item, int position) {
		// A null item sends nothing at all, unlike the overloads that always send.
		if (item != null) {
			ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
			params.add(new EventItemModel("title", item.getTitle()));
			params.add(new EventItemModel("index", "" + position));
			params.add(new EventItemModel("url", item.getToUrl()));
			params.add(new EventItemModel("id", item.getId()));

			sendEvent(context, "global_ad_banner_click", params, currentTriggerPoint);
		}
	}

	public static void sendHomePortalClickEvent(Context context, ClickTriggerModel currentTriggerPoint, String portal) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("portal", portal));

		sendEvent(context, "page_home_click_portal", params, currentTriggerPoint);
	}

	public static void sendClickPageMore(Context context, ClickTriggerModel currentTriggerPoint, String title) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("name", title));

		sendEvent(context, "page_more_click", params, currentTriggerPoint);
	}

	public static void sendCleanCacheEvent(Context context, ClickTriggerModel currentTriggerPoint, int status, String size) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("status", "" + status));
		params.add(new EventItemModel("size_img", size));

		sendEvent(context, "clean_cache", params, currentTriggerPoint);
	}

	public static void sendClickAppEvent(Context context, ClickTriggerModel currentTriggerPoint, String title) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("name", title));

		sendEvent(context, "click_app", params, currentTriggerPoint);
	}

	public static void sendForgetPasswordEvent(Context context, ClickTriggerModel currentTriggerPoint, String phoneNum) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		// has_username is "0" when phoneNum is null or empty and "1" otherwise, for example "0"
		// for "".
		params.add(new EventItemModel("has_username", TextUtils.isEmpty(phoneNum) ? "0" : "1"));
		params.add(new EventItemModel("username", phoneNum));

		sendEvent(context, "forget_password", params, currentTriggerPoint);
	}

	public static void sendH5Login(Context context, ClickTriggerModel currentTriggerPoint, int status, String current_url, String title, String base_url) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("status", "" + status));
		params.add(new EventItemModel("current_url", current_url));
		params.add(new EventItemModel("current_title", title));
		params.add(new EventItemModel("base_url", base_url));

		sendEvent(context, "h5_login", params, currentTriggerPoint);
	}

	public static void sendDefaultBrowserLoadEvent(Context context, ClickTriggerModel currentTriggerPoint, String base_url) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("base_url", base_url));
		sendEvent(context, "default_browser_load", params, currentTriggerPoint);
	}
	
	public static void sendGeneralBrowserLoadEvent(Context context, ClickTriggerModel currentTriggerPoint, String base_url) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("base_url", base_url));
		sendEvent(context, "general_browser_load", params, currentTriggerPoint);
	}
	
	
	public static void sendDefaultBrowserClickEvent(Context context, ClickTriggerModel currentTriggerPoint, String baseUrl, String currentUrl, String title, String to_url) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("base_url", baseUrl));
		params.add(new EventItemModel("current_url", currentUrl));
		params.add(new EventItemModel("current_title", title));
		params.add(new EventItemModel("to_url", to_url));

		sendEvent(context, "default_browser_click", params, currentTriggerPoint);
	}
	
	public static void sendGeneralBrowserClickEvent(Context context, ClickTriggerModel currentTriggerPoint, String baseUrl, String currentUrl, String title, String to_url) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("base_url", baseUrl));
		params.add(new EventItemModel("current_url", currentUrl));
		params.add(new EventItemModel("current_title", title));
		params.add(new EventItemModel("to_url", to_url));

		sendEvent(context, "general_browser_click", params, currentTriggerPoint);
	}
	
	public static void sendGeneralBrowserShareEvent(Context context, ClickTriggerModel currentTriggerPoint, String baseUrl,String currentUrl, String title, int channelId, int status, String errorDetail) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("base_url", baseUrl));
		params.add(new EventItemModel("current_url", currentUrl));
		params.add(new EventItemModel("current_title", title));
		params.add(new EventItemModel("share_type", "" + channelId));
		params.add(new EventItemModel("status", "" + status));
		params.add(new EventItemModel("error", errorDetail));

		sendEvent(context, "general_browser_share", params, currentTriggerPoint);
	}
	
	public static void sendBannerBrowserClick(Context context, ClickTriggerModel currentTriggerPoint,ADsModelItem item, String currentUrl, String title, String to_url) {
		// Nothing is sent when item is null. The item's target URL is reported as base_url.
		if (item != null) {
			ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
			params.add(new EventItemModel("name", item.getTitle()));
			params.add(new EventItemModel("id", item.getId()));
			params.add(new EventItemModel("base_url", item.getToUrl()));
			params.add(new EventItemModel("current_url", currentUrl));
			params.add(new EventItemModel("current_title", title));
			params.add(new EventItemModel("to_url", to_url));
			sendEvent(context, "banner_browser_click", params, currentTriggerPoint);
		}
	}
	
	public static void sendBannerBrowserShare(Context context, ClickTriggerModel currentTriggerPoint,ADsModelItem item, String currentUrl, String title, int channelId, int status, String errorDetail) {
		// Same null rule as sendBannerBrowserClick. The share fields go out as decimal text.
		if (item != null) {
			ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
			params.add(new EventItemModel("name", item.getTitle()));
			params.add(new EventItemModel("id", item.getId()));
			params.add(new EventItemModel("base_url", item.getToUrl()));
			params.add(new EventItemModel("current_url", currentUrl));
			params.add(new EventItemModel("current_title", title));
			params.add(new EventItemModel("share_type", "" + channelId));
			params.add(new EventItemModel("status", "" + status));
			params.add(new EventItemModel("error", errorDetail));
			sendEvent(context, "banner_browser_share", params, currentTriggerPoint);
		}
	}
	
	
	public static void sendConvert2PageEvent(Context context, ClickTriggerModel currentTriggerPoint, String page) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("target_page", page));

		sendEvent(context, "convert2page", params, currentTriggerPoint);
	}

	public static void sendRandomEvent(Context context, ClickTriggerModel currentTriggerPoint, String title, String url, String price) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("consume", price));
		params.add(new EventItemModel("title", title));
		params.add(new EventItemModel("url", url));

		sendEvent(context, "randompass", params, currentTriggerPoint);
	}

	public static void sendRandomShareEvent(Context context, ClickTriggerModel currentTriggerPoint, int channelId, int status, String errorDetail) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("share_type", "" + channelId));
		params.add(new EventItemModel("status", "" + status));
		params.add(new EventItemModel("error", errorDetail));

		sendEvent(context, "randompass_share", params, currentTriggerPoint);
	}

	public static void sendPageSearchClickTab(Context context, ClickTriggerModel currentTriggerPoint, String triggerName, String keyword) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("tab", triggerName));
		params.add(new EventItemModel("keyword", keyword));

		sendEvent(context, "page_search_click_tab", params, currentTriggerPoint);
	}

	public static void sendAppUpdateClickEvent(Context context, ClickTriggerModel currentTriggerPoint, int click, String version, String device) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("click_button", "" + click));
		params.add(new EventItemModel("app_ver_to", version));
		params.add(new EventItemModel("hardware_model", device));

		sendEvent(context, "app_update_clicked", params, currentTriggerPoint);
	}

	public static void sendThemeBookListEvent(Context context, ClickTriggerModel currentTriggerPoint) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		// The list is empty, so the event carries only the trigger model's fields.
		sendEvent(context, "theme_book_list", params, currentTriggerPoint);
	}

	public static void sendLocalPushEvent(Context context, ClickTriggerModel currentTriggerPoint) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		sendEvent(context, "send_local_push", params, currentTriggerPoint);
	}

	public static void sendClickLocalPushEvent(Context context, ClickTriggerModel currentTriggerPoint) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		sendEvent(context, "click_local_push", params, currentTriggerPoint);
	}
	
	/**
	 * The trigger model is the last parameter here, unlike the other send methods, where it comes
	 * second.
	 */
	public static void sendTravelGuideRecommendEvent(Context context,String name,String jumpType,String recommendName,String id,String jumpUrl, ClickTriggerModel currentTriggerPoint) {
		ArrayList<EventItemModel> params = new ArrayList<EventItemModel>();
		params.add(new EventItemModel("name",name));
		params.add(new EventItemModel("id",id));
		params.add(new EventItemModel("jump_type", jumpType));
		params.add(new EventItemModel("recommend_name",recommendName));
		params.add(new EventItemModel("jump_url", jumpUrl));
		sendEvent(context, "travelguide_recommend", params, currentTriggerPoint);
	}
	
}
