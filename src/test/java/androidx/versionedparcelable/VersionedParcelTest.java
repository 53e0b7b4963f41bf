/*
 * Checks a round trip through VersionedParcelParcel on a single Parcel. Six fields with ids 1 to 6
 * are written, each header closed in turn, then read back by id in increasing order. The parcel is
 * then rewound so a fresh reader can read the first field.
 */
package androidx.versionedparcelable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The versioned parcel VersionedParcelParcel: fields are written under ids and read back by id.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {
    @Test
    public void fieldsWrittenWithIdsAreReadBackById() {
        Parcel parcel = Parcel.obtain();
        VersionedParcelParcel out = new VersionedParcelParcel(parcel);
        out.setOutputField(1);
        out.writeInt(42);
        out.setOutputField(2);
        out.writeString("name");
        out.setOutputField(3);
        out.writeByteArray(new byte[] {7, 8});
        out.setOutputField(4);
        out.writeBoolean(true);
        out.setOutputField(5);
        out.writeByteArray(null);
        out.setOutputField(6);
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        out.writeParcelable(bundle);
        // Only this explicit closeField patches the last field's size, because no later
        // setOutputField does it.
        out.closeField();

        parcel.setDataPosition(0);
        VersionedParcelParcel in = new VersionedParcelParcel(parcel);
        assertTrue(in.readField(2));
        assertEquals("name", in.readString());
        assertTrue(in.readField(3));
        assertArrayEquals(new byte[] {7, 8}, in.readByteArray());
        assertTrue(in.readField(4));
        assertTrue(in.readBoolean());
        assertTrue(in.readField(5));
        assertNull(in.readByteArray());
        assertTrue(in.readField(6));
        assertEquals("v", ((Bundle) in.readParcelable()).getString("k"));
        // After field 6 the walk has reached the end of the range, where the last header read
        // carries id 6, so id 7 is reported absent.
        assertFalse(in.readField(7));

        // The walk only moves forward, so field 1, which was passed on the way to field 2, needs a
        // new reader over the rewound parcel.
        parcel.setDataPosition(0);
        VersionedParcelParcel again = new VersionedParcelParcel(parcel);
        assertTrue(again.readField(1));
        assertEquals(42, again.readInt());
        parcel.recycle();
    }
}
