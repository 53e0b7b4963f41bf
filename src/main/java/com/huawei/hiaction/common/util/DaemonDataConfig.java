/*
 * Holds one time value per device type plus a default, with getters and setters for each. The JSON
 * key "default" is mapped onto defaultTime, and the other keys match the field names.
 */
package com.huawei.hiaction.common.util;

import com.google.gson.annotations.SerializedName;

/**
 * Model of daemon data time config per device type.
 *
 */
public class DaemonDataConfig {
    private static final String TAG = "DaemonDataConfig";
    /**
     * Java cannot use the keyword default as a field name, so this annotation binds that JSON key.
     */
    @SerializedName("default")
    private int defaultTime;

    private int tablet;

    private int car;

    private int phone;

    private int tv;

    public int getCar() {
        return car;
    }

    public int getDefaultTime() {
        return defaultTime;
    }

    public int getPhone() {
        return phone;
    }

    public int getTablet() {
        return tablet;
    }

    public int getTv() {
        return tv;
    }

    /**
     * Setters take Integer and unbox it into an int field, so passing null throws
     * NullPointerException.
     */
    public void setCar(Integer car) {
        this.car = car;
    }

    public void setDefaultTime(Integer defaultTime) {
        this.defaultTime = defaultTime;
    }

    public void setPhone(Integer phone) {
        this.phone = phone;
    }

    public void setTablet(Integer tablet) {
        this.tablet = tablet;
    }

    public void setTv(Integer tv) {
        this.tv = tv;
    }
}
