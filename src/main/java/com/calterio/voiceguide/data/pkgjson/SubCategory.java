/*
 * Second level of a package tree. It holds the Statement objects read from the "statement" member
 * of one scene entry, together with the id of the package it belongs to. Category builds it and
 * calls processJsonObj right after construction.
 */
package com.calterio.voiceguide.data.pkgjson;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubCategory extends Category {

	private LinkedList<Statement> listOfStatement;

	/**
	 * Shadows the inherited parentId. The constructor and the setter below give both the same
	 * value; the getter reads this one.
	 */
	private String parentId;

	private String pkgId;

	public SubCategory() {

	}

	public SubCategory(String pkgId, String parentId, String jsonId,
			JSONObject jsonObj) throws JSONException {
		super(parentId, jsonId, jsonObj);
		this.parentId = parentId;
		this.pkgId = pkgId;
	}

	@Override
	public String getParentId() {
		return parentId;
	}

	public LinkedList<Statement> getListOfStatement() {
		return listOfStatement;
	}

	public void setListOfStatement(LinkedList<Statement> listOfStatement) {
		this.listOfStatement = listOfStatement;
	}

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	@Override
	public void setParentId(String parentId) {
		super.setParentId(parentId);
		this.parentId = parentId;
	}

	public LinkedList<Statement> getStatementList() {
		return this.listOfStatement;
	}

	@Override
	protected void onInit() {
		// Runs during the base constructor, before pkgId and parentId below are assigned. It only
		// creates the list, which processJsonObj then fills.
		this.listOfStatement = new LinkedList<Statement>();
	}

	@Override
	protected void processJsonObj(JSONObject jsonObj) throws JSONException {
		JSONObject item = jsonObj.getJSONObject("statement");

		Iterator iter = item.keys();

		while (iter.hasNext()) {
			String key = iter.next().toString();

			Statement state;
			try {
				// this.parentId is the category id and this.id is this sub-category's key.
				state = new Statement(this.pkgId, this.parentId, this.id, key,
						item.getJSONObject(key));
				
			} catch (Exception e) {
				// A key whose value is not a JSON object is logged with the key and skipped. The
				// remaining statements are still read.
				Log.e("statement", "------" + e.getMessage() + key);
				continue;
			}

			this.listOfStatement.add(state);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString());

		for (Statement state : this.listOfStatement) {
			sb.append(state.toString());
			sb.append("\r\n");
		}

		return sb.toString();
	}

}
