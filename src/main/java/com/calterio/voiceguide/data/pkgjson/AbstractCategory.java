/*
 * Base for category nodes parsed from a package's JSON. The JSON key becomes the id, the "name"
 * member becomes the name, and the caller passes the parent id. Subclasses create their child
 * lists in onInit and fill them in processJsonObj. toDbType copies the three fields into a Cat.
 */
package com.calterio.voiceguide.data.pkgjson;

import com.calterio.voiceguide.data.JSONDataFlag;
import com.calterio.voiceguide.data.db.Cat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractCategory extends JSONDataFlag {

	protected String id;

	protected String name;

	protected boolean userOld = false;

	protected String parentId;

	protected AbstractCategory() {

	}

	protected AbstractCategory(String parentId, String jsonKey,
			JSONObject jsonObj) throws JSONException {
		// onInit runs before subclass field initializers and constructor bodies. A list it assigns
		// must therefore be declared without an initializer, or that initializer would overwrite
		// it afterwards.
		this.onInit();

		this.id = jsonKey;
		this.name = jsonObj.optString("name", "");
		this.parentId = parentId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isUserOld() {
		return userOld;
	}

	public void setUserOld(boolean userOld) {
		this.userOld = userOld;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	protected abstract void onInit();

	protected abstract void processJsonObj(JSONObject jsonObj)
			throws JSONException;

	public Cat toDbType() {
		Cat c = new Cat(this.id);

		c.setParentId(this.parentId);
		c.setName(this.name);

		return c;
	}

	@Override
	public String toString() {

		return String.format("[AbstractCategory][id=%s,name=%s,parentId=%s]",
				this.id, this.name, this.parentId);
	}

}
