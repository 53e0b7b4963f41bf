/*
 * Pairs a JSON array of records with a tag string; only the array appears in toString.
 */
package com.huawei.hiaction.central.bean;

import org.json.JSONArray;

public class UserRecordParams {
    private JSONArray jsonArray;
    private String tag;

    public UserRecordParams(JSONArray jsonArray, String tag) {
        this.jsonArray = jsonArray;
        this.tag = tag;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public String getTag() {
        return tag;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        final int stringLength = 4096;
        StringBuffer bufferString = new StringBuffer(stringLength);
        // Produces {records:<array JSON>}, so an array holding "x" gives {records:["x"]}; a null
        // array is appended as the text null, and the tag is left out.
        bufferString.append("{")
                .append("records:")
                .append(jsonArray)
                .append('}');
        return bufferString.toString();
    }
}
