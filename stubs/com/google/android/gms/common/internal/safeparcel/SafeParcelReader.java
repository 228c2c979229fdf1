// Stand-in for the safe-parcel reader of Play services (not served by the registries reached
// here), written from its callers. A safe-parcel is a run of fields, each an int header whose low
// 16 bits are the field id and whose high 16 bits are the payload size, or 0xFFFF when the size
// follows as its own int. An object is a field with id OBJECT_HEADER whose payload is its fields.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class SafeParcelReader {

    public static final int OBJECT_HEADER = 20293;

    private static final int SIZE_FOLLOWS = 0xFFFF0000;

    /**
     * Reads an object header and returns the data position where the object ends.
     */
    public static int K(Parcel parcel) {
        int header = C(parcel);
        if (v(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header, got 0x" + Integer.toHexString(header), parcel);
        }
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        int end = start + size;
        if (size < 0 || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    /**
     * Reads a field header.
     */
    public static int C(Parcel parcel) {
        return parcel.readInt();
    }

    /**
     * The field id of a field header.
     */
    public static int v(int header) {
        return header & 0xFFFF;
    }

    /**
     * Skips the payload of the field whose header was just read.
     */
    public static void J(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /**
     * Reads the string payload of the field whose header was just read; an empty payload is null.
     */
    public static String p(Parcel parcel, int header) {
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /**
     * Checks that reading stopped exactly at the object's end.
     */
    public static void u(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end, parcel);
        }
    }

    private static int size(Parcel parcel, int header) {
        if ((header & SIZE_FOLLOWS) == SIZE_FOLLOWS) {
            return parcel.readInt();
        }
        return (header >> 16) & 0xFFFF;
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " (Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize() + ")");
        }
    }
}
