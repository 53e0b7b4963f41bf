/*
 * Wraps one object so it can cross the binder. writeToParcel stores it with Parcel.writeValue, and
 * CREATOR reads it back with readValue using this class's class loader, so the object must be of a
 * type writeValue supports.
 */
package com.huawei.recsys.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one recommendation result across the binder.
 */
public class HwObjectContainer implements Parcelable {
    public static final Creator<HwObjectContainer> CREATOR = new Creator<HwObjectContainer>() {
        @Override
        public HwObjectContainer createFromParcel(Parcel in) {
            return new HwObjectContainer(in.readValue(HwObjectContainer.class.getClassLoader()));
        }

        @Override
        public HwObjectContainer[] newArray(int size) {
            return new HwObjectContainer[size];
        }
    };

    private final Object object;

    public HwObjectContainer(Object object) {
        this.object = object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(object);
    }
}
