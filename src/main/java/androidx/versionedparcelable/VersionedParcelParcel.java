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
 * inside the range from mOffset up to mEnd of the shared Parcel.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class VersionedParcelParcel extends VersionedParcel {
    private final SparseIntArray mPositionLookup = new SparseIntArray();
    private int mFieldId = -1;
    private final int mEnd;
    private final Parcel mParcel;
    private int mCurrentField = -1;
    private final String mPrefix;
    private int mNextRead = 0;
    private final int mOffset;

    private VersionedParcelParcel(Parcel p, int offset, int end, String prefix, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.mParcel = p;
        this.mOffset = offset;
        this.mEnd = end;
        this.mNextRead = offset;
        this.mPrefix = prefix;
    }

    VersionedParcelParcel(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    @Override
    protected VersionedParcel createSubParcel() {
        // The child starts at the current position and ends at mEnd if no header has been walked
        // yet (mNextRead still equals mOffset), else at mNextRead, the next header. The prefix
        // grows by two spaces per nesting level.
        return new VersionedParcelParcel(this.mParcel, this.mParcel.dataPosition(), this.mNextRead == this.mOffset ? this.mEnd : this.mNextRead, this.mPrefix + "  ", this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    // Walks the field headers (size, id) until the requested field id is reached.
    @Override
    public boolean readField(int fieldId) {
        while (true) {
            if (this.mNextRead < this.mEnd) {
                if (this.mFieldId == fieldId) {
                    return true;
                }
                // Ids are compared as decimal strings, so "10" sorts before "9". The walk stops
                // once the last seen id sorts after the requested one.
                if (String.valueOf(this.mFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                    return false;
                }
                this.mParcel.setDataPosition(this.mNextRead);
                int size = this.mParcel.readInt();
                this.mFieldId = this.mParcel.readInt();
                // The stored size includes the 8-byte header, so mNextRead lands on the next
                // header. A header at 100 with data ending at 120 has size 20, so the next header
                // is at 120.
                this.mNextRead += size;
            } else {
                // At the end of the range this is true only if the last header read carries the
                // id.
                return this.mFieldId == fieldId;
            }
        }
    }

    @Override
    public void setOutputField(int fieldId) {
        // Closes the previous field first, so its size is patched before the new header position
        // is recorded.
        closeField();
        this.mCurrentField = fieldId;
        this.mPositionLookup.put(fieldId, this.mParcel.dataPosition());
        // Placeholder size; closeField() overwrites it once the field's data is written.
        writeInt(0);
        writeInt(fieldId);
    }

    // Writes the size of the pending field back into its header.
    @Override
    public void closeField() {
        // mCurrentField stays -1 until the first setOutputField(), so there is no header to patch
        // before then.
        if (this.mCurrentField >= 0) {
            int fieldStart = this.mPositionLookup.get(this.mCurrentField);
            int dataPosition = this.mParcel.dataPosition();
            this.mParcel.setDataPosition(fieldStart);
            this.mParcel.writeInt(dataPosition - fieldStart);
            this.mParcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public String readString() {
        return this.mParcel.readString();
    }

    @Override
    public void writeString(String value) {
        this.mParcel.writeString(value);
    }

    @Override
    public byte[] readByteArray() {
        int length = this.mParcel.readInt();
        // A negative length means null, matching the -1 that writeByteArray writes.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.mParcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            this.mParcel.writeInt(bytes.length);
            this.mParcel.writeByteArray(bytes);
            return;
        }
        this.mParcel.writeInt(-1);
    }

    @Override
    public void writeInt(int value) {
        this.mParcel.writeInt(value);
    }

    @Override
    public void writeBoolean(boolean value) {
        // Stored as an int; readBoolean() reads any nonzero value as true.
        this.mParcel.writeInt(value ? 1 : 0);
    }

    @Override
    public boolean readBoolean() {
        return this.mParcel.readInt() != 0;
    }

    @Override
    protected void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.mParcel, 0);
    }

    @Override
    public int readInt() {
        return this.mParcel.readInt();
    }

    @Override
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.mParcel);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        this.mParcel.writeParcelable(parcelable, 0);
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return this.mParcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }
}
