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
    protected abstract VersionedParcel b();

    /** Moves to the field with this id; false when it is absent. */
    public abstract boolean m(int fieldId);

    /** Starts the field with this id. */
    public abstract void w(int fieldId);

    /** Closes the field being written. */
    public abstract void a();

    public abstract String s();

    public abstract void I(String value);

    public abstract byte[] i();

    public abstract void A(byte[] value);

    public abstract void E(int value);

    public abstract void y(boolean value);

    public abstract boolean g();

    protected abstract void C(CharSequence value);

    public abstract int o();

    protected abstract CharSequence k();

    public abstract void G(Parcelable value);

    public abstract <T extends Parcelable> T q();
}
