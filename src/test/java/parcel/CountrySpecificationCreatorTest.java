/*
 * Checks CountrySpecificationCreator against parcels built with SafeParcelWriter. A well-formed
 * object yields its country code and leaves the reader at the object's end. An object whose
 * declared size ends partway through a field is rejected with ParseException.
 */
package parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.identity.intents.model.CountrySpecification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class CountrySpecificationCreatorTest {

    /** An object holding an int field with id 1, then the string field with id 2. */
    private static void write(Parcel p, String country) {
        // beginObjectHeader returns the position that finishObjectHeader needs in order to fill in
        // the object's size. The final rewind lets the creator read from the start.
        int start = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeInt(p, 1, 42);
        SafeParcelWriter.writeString(p, 2, country, false);
        SafeParcelWriter.finishObjectHeader(p, start);
        p.setDataPosition(0);
    }

    @Test
    public void readsTheCountryAndSkipsOtherFields() {
        Parcel p = Parcel.obtain();
        write(p, "DE");
        CountrySpecificationCreator creator = new CountrySpecificationCreator();

        assertEquals("DE", ((CountrySpecification) creator.createFromParcel(p)).getCountryCode());
        // Position equal to size shows the creator stepped over field 1 and stopped exactly at the
        // object's end.
        assertEquals(p.dataSize(), p.dataPosition());
        assertEquals(3, creator.newArray(3).length);
        p.recycle();
    }

    @Test
    public void refusesAnObjectWhoseSizeEndsInsideAField() {
        Parcel p = Parcel.obtain();
        write(p, "DE");
        // declare the object to end 4 bytes into the string field: reading it runs past the end
        p.setDataPosition(4);
        // The size word follows the 4-byte header tag at the start. The 8 covers the int field, a
        // 4-byte field header plus its 4-byte value, so the declared end falls 4 bytes into the
        // string field.
        p.writeInt(8 + 4);
        p.setDataPosition(0);

        assertThrows(SafeParcelReader.ParseException.class,
                () -> new CountrySpecificationCreator().createFromParcel(p));
        p.recycle();
    }
}
