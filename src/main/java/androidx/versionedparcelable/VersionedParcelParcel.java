package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.RestrictTo;
import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Reads and writes fields as a header of two ints (size, then id) followed by the field data,
 * inside the range from f up to g of the shared Parcel.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class VersionedParcelParcel extends VersionedParcel {
    private final SparseIntArray d = new SparseIntArray();
    private int k = -1;
    private final int g;
    private final Parcel e;
    private int i = -1;
    private final String h;
    private int j = 0;
    private final int f;

    private VersionedParcelParcel(Parcel p, int offset, int end, String prefix, ArrayMap<String, Method> simpleMap, ArrayMap<String, Method> simpleMap2, ArrayMap<String, Class> simpleMap3) {
        super(simpleMap, simpleMap2, simpleMap3);
        this.e = p;
        this.f = offset;
        this.g = end;
        this.j = offset;
        this.h = prefix;
    }

    VersionedParcelParcel(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    @Override
    protected VersionedParcel b() {
        Parcel parcel2 = this.e;
        // The child starts at the current position and ends at g if no header has been walked yet
        // (j still equals f), else at j, the next header. The prefix grows by two spaces per
        // nesting level.
        return new VersionedParcelParcel(parcel2, parcel2.dataPosition(), this.j == this.f ? this.g : this.j, this.h + "  ", this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    // Walks the field headers (size, id) until the requested field id is reached.
    @Override
    public boolean m(int i) {
        while (true) {
            int i2 = this.j;
            if (i2 < this.g) {
                int i3 = this.k;
                if (i3 == i) {
                    return true;
                }
                // Ids are compared as decimal strings, so "10" sorts before "9". The walk stops
                // once the last seen id sorts after the requested one.
                if (String.valueOf(i3).compareTo(String.valueOf(i)) > 0) {
                    return false;
                }
                this.e.setDataPosition(this.j);
                int readInt = this.e.readInt();
                this.k = this.e.readInt();
                // The stored size includes the 8-byte header, so j lands on the next header. A
                // header at 100 with data ending at 120 has size 20, so the next header is at 120.
                this.j += readInt;
            } else {
                // At the end of the range this is true only if the last header read carries the
                // id.
                return this.k == i;
            }
        }
    }

    @Override
    public void w(int i) {
        // Closes the previous field first, so its size is patched before the new header position
        // is recorded.
        a();
        this.i = i;
        this.d.put(i, this.e.dataPosition());
        // Placeholder size; a() overwrites it once the field's data is written.
        E(0);
        E(i);
    }

    // Writes the size of the pending field back into its header.
    @Override
    public void a() {
        int i = this.i;
        // i stays -1 until the first w(), so there is no header to patch before then.
        if (i >= 0) {
            int i2 = this.d.get(i);
            int dataPosition = this.e.dataPosition();
            this.e.setDataPosition(i2);
            this.e.writeInt(dataPosition - i2);
            this.e.setDataPosition(dataPosition);
        }
    }

    @Override
    public String s() {
        return this.e.readString();
    }

    @Override
    public void I(String str) {
        this.e.writeString(str);
    }

    @Override
    public byte[] i() {
        int readInt = this.e.readInt();
        // A negative length means null, matching the -1 that A writes.
        if (readInt < 0) {
            return null;
        }
        byte[] bArr = new byte[readInt];
        this.e.readByteArray(bArr);
        return bArr;
    }

    @Override
    public void A(byte[] bArr) {
        if (bArr != null) {
            this.e.writeInt(bArr.length);
            this.e.writeByteArray(bArr);
            return;
        }
        this.e.writeInt(-1);
    }

    @Override
    public void E(int i) {
        this.e.writeInt(i);
    }

    @Override
    public void y(boolean z) {
        // Stored as an int; g() reads any nonzero value as true.
        this.e.writeInt(z ? 1 : 0);
    }

    @Override
    public boolean g() {
        return this.e.readInt() != 0;
    }

    @Override
    protected void C(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.e, 0);
    }

    @Override
    public int o() {
        return this.e.readInt();
    }

    @Override
    protected CharSequence k() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    @Override
    public void G(Parcelable parcelable) {
        this.e.writeParcelable(parcelable, 0);
    }

    @Override
    public <T extends Parcelable> T q() {
        return this.e.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }
}
