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
        out.w(1);
        out.E(42);
        out.w(2);
        out.I("name");
        out.w(3);
        out.A(new byte[] {7, 8});
        out.w(4);
        out.y(true);
        out.w(5);
        out.A(null);
        out.w(6);
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        out.G(bundle);
        out.a();

        parcel.setDataPosition(0);
        VersionedParcelParcel in = new VersionedParcelParcel(parcel);
        assertTrue(in.m(2));
        assertEquals("name", in.s());
        assertTrue(in.m(3));
        assertArrayEquals(new byte[] {7, 8}, in.i());
        assertTrue(in.m(4));
        assertTrue(in.g());
        assertTrue(in.m(5));
        assertNull(in.i());
        assertTrue(in.m(6));
        assertEquals("v", ((Bundle) in.q()).getString("k"));
        assertFalse(in.m(7));

        parcel.setDataPosition(0);
        VersionedParcelParcel again = new VersionedParcelParcel(parcel);
        assertTrue(again.m(1));
        assertEquals(42, again.o());
        parcel.recycle();
    }
}
