package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identity.intents.model.CountrySpecification;

public final class CountrySpecificationCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String countryCode = null;
		// Reads fields until the position end is reached. Only fields whose id is 2 set
		// countryCode; all others are skipped.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			if (SafeParcelReader.getFieldId(header) != 2) {
				SafeParcelReader.skipUnknownField(parcel, header);
				continue;
			}
			// If several fields match, the last one wins. If none match, countryCode stays null
			// and is passed on as null.
			countryCode = SafeParcelReader.createString(parcel, header);
		}
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new CountrySpecification(countryCode);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CountrySpecification[size];
	}
}
