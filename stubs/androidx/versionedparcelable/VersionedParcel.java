package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Replacement for the part of AndroidX's VersionedParcel (not served by any reachable registry)
 * that VersionedParcelParcel builds on: the three method and class caches, and the field
 * operations VersionedParcelParcel implements over a Parcel.
 */
public abstract class VersionedParcel {
    protected final ArrayMap<String, Method> mReadCache;

    protected final ArrayMap<String, Method> mWriteCache;

    protected final ArrayMap<String, Class> mParcelizerCache;

    public VersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> parcelizerCache) {
        mReadCache = readCache;
        mWriteCache = writeCache;
        mParcelizerCache = parcelizerCache;
    }

    /** Creates the parcel for a nested object. */
    protected abstract VersionedParcel createSubParcel();

    /** Moves to the field with this id; false when it is absent. */
    public abstract boolean readField(int fieldId);

    /** Starts the field with this id. */
    public abstract void setOutputField(int fieldId);

    /** Closes the field being written. */
    public abstract void closeField();

    public abstract String readString();

    public abstract void writeString(String value);

    public abstract byte[] readByteArray();

    public abstract void writeByteArray(byte[] value);

    public abstract void writeInt(int value);

    public abstract void writeBoolean(boolean value);

    public abstract boolean readBoolean();

    protected abstract void writeCharSequence(CharSequence value);

    public abstract int readInt();

    protected abstract CharSequence readCharSequence();

    public abstract void writeParcelable(Parcelable value);

    public abstract <T extends Parcelable> T readParcelable();
}
