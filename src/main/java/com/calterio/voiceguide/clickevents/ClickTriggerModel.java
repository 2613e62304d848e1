/*
 * Records where a click came from: page name, trigger point, a random uuid, model name and id, and
 * the previous model in the chain. The public constructor links a new model to its predecessor:
 * level is one more than the predecessor's, and path adds the page name after an underscore. For
 * example, a root on page "home" gets level 0 and path "home", and a model on "detail" built from
 * it gets level 1 and path "home_detail". Each annotated field carries the key and the public or
 * private flag that ClickEventController uses when it reads the field through its getter.
 */
package com.calterio.voiceguide.clickevents;

import com.calterio.voiceguide.annotation.EventFieldsAnnotation;

import java.io.Serializable;
import java.util.UUID;

public class ClickTriggerModel implements Serializable,Cloneable{
	public static final String TRIGGER_POINT_KEY = "_tpt";
	public static final String UUID_KEY = "_tid";
	public static final String MODEL_NAME_KEY = "_tot";
	public static final String MODEL_ID_KEY = "_toid";
	public static final String PRE_INFO_KEY = "_tpre";
	public static final String LEVEL_KEY = "_tl";
	public static final String PAGE_NAME_KEY = "_tp";
	public static final String PATH_INFO_KEY = "_tpa";
	
	public static final String TAG = "click_trigger_model";
	
	@EventFieldsAnnotation(isPublic = true, key = PAGE_NAME_KEY)
	private String pageName;
	
	@EventFieldsAnnotation(isPublic = true, key = TRIGGER_POINT_KEY)
	private String triggerPoint;
	
	@EventFieldsAnnotation(isPublic = false, key = UUID_KEY)
	private String uuid;
	
	@EventFieldsAnnotation(isPublic = false, key = MODEL_NAME_KEY)
	private String modelName;
	
	@EventFieldsAnnotation(isPublic = false, key = MODEL_ID_KEY)
	private String modelId;
	
	@EventFieldsAnnotation(isPublic = false, key = PRE_INFO_KEY)
	private ClickTriggerModel preInfo;
	
	@EventFieldsAnnotation(isPublic = false, key = LEVEL_KEY)
	private int level = 0;
	
	@EventFieldsAnnotation(isPublic = true, key = PATH_INFO_KEY)
	private String path;
	
	  
	/**
	 * Used only by clone. It leaves triggerPoint and uuid null, so a clone sends no _tpt or _tid
	 * until setTriggerPoint is called, and a clone never gets a uuid because there is no setter
	 * for it.
	 */
	private ClickTriggerModel(String pageName, String modelName, String modelId, int level,
			ClickTriggerModel preInfo,String path) {
		super();
		this.pageName = pageName;
		this.modelName = modelName;
		this.modelId = modelId;
		this.level = level;
		this.preInfo = preInfo;
		this.path = path;
	}  

	public ClickTriggerModel(String className, String triggerPoint, String modelName, String modelId, ClickTriggerModel preEvent) {
		super();
		// set page name
		if(ClickEventCommon.getClassNameToPageName().containsKey(className)){
			this.pageName = ClickEventCommon.getClassNameToPageName().get(className);
		}else{
			this.pageName = className;
		}
		this.triggerPoint = triggerPoint;
		// A fresh random id for every model made through this constructor, sent as the private
		// _tid param.
		this.uuid = UUID.randomUUID().toString();
		this.modelName = modelName;
		this.modelId = modelId;
		if (preEvent != null) {
			this.level = preEvent.getLevel() + 1;
			this.preInfo = preEvent;
			// Here path comes from the predecessor's stored path, so setPageName on either model
			// later does not change it.
			this.path = preEvent.getPath() +"_"+this.pageName;
		}else{
			this.level = 0;
			this.path = this.pageName;
		}
	}

	public String getPageName() {
		return pageName;
	}
 
	public void setPageName(String pageName) {
		// Applies the same mapping as the constructor, but path keeps the value it was built with.
		if(ClickEventCommon.getClassNameToPageName().containsKey(pageName)){
			this.pageName = ClickEventCommon.getClassNameToPageName().get(pageName);
		}else{
			this.pageName = pageName;
		}
	}

	public String getTriggerPoint() {
		return triggerPoint;
	}

	public ClickTriggerModel setTriggerPoint(String triggerPoint) {
		this.triggerPoint = triggerPoint;
		return this;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Changing level does not touch path or preInfo, so the chain's depth and level can differ
	 * afterwards.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public String getUuid() {
		return uuid;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public ClickTriggerModel getPreInfo() {
		return preInfo;
	}

	public void setPreInfo(ClickTriggerModel preInfo) {
		this.preInfo = preInfo;
	}
 
 
	public String getPath() {
		return path;
	}

	/**
	 * The returned model shares the same preInfo object rather than a copy, so changing that
	 * predecessor also changes what the clone sends.
	 */
	@Override
	public ClickTriggerModel clone(){ 
		// triggerPoint and uuid are not copied
		return new ClickTriggerModel(pageName,modelName,modelId,level,preInfo,path);
	}
	 
 
}
