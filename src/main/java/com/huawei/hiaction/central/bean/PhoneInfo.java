/*
 * Holds a single phone token that Gson reads and writes under the JSON key "token" rather than
 * under the field name.
 */
package com.huawei.hiaction.central.bean;

import com.google.gson.annotations.SerializedName;

public class PhoneInfo {
    @SerializedName("token")
    private String mPhoneToken;

    public PhoneInfo(String token) {
        this.mPhoneToken = token;
    }

    public String getToken() {
        return mPhoneToken;
    }

    public void setToken(String newToken) {
        this.mPhoneToken = newToken;
    }
}
