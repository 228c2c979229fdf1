package parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identity.intents.model.CountrySpecification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class CountrySpecificationCreatorTest {

    /** Object header, an int field with id 1, then the string field with id 2; returns the body size. */
    private static int write(Parcel p, String country) {
        p.writeInt(0xFFFF0000 | SafeParcelReader.OBJECT_HEADER);
        int sizeAt = p.dataPosition();
        p.writeInt(0);
        int body = p.dataPosition();
        p.writeInt((4 << 16) | 1);
        p.writeInt(42);
        p.writeInt(0xFFFF0000 | 2);
        int fieldSizeAt = p.dataPosition();
        p.writeInt(0);
        int start = p.dataPosition();
        p.writeString(country);
        int end = p.dataPosition();
        p.setDataPosition(fieldSizeAt);
        p.writeInt(end - start);
        p.setDataPosition(sizeAt);
        p.writeInt(end - body);
        p.setDataPosition(0);
        return end - body;
    }

    @Test
    public void readsTheCountryAndSkipsOtherFields() {
        Parcel p = Parcel.obtain();
        write(p, "DE");
        CountrySpecificationCreator creator = new CountrySpecificationCreator();

        assertEquals("DE", ((CountrySpecification) creator.createFromParcel(p)).getCountryCode());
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
        p.writeInt(8 + 4);
        p.setDataPosition(0);

        assertThrows(SafeParcelReader.ParseException.class,
                () -> new CountrySpecificationCreator().createFromParcel(p));
        p.recycle();
    }
}
