package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.identity.intents.model.CountrySpecification;

public final class CountrySpecificationCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel paramParcel) {
		int j = SafeParcelReader.K(paramParcel);
		String str = null;
		// Reads fields until the position j is reached. Only fields where v(i) is 2 set str; all
		// others go to J.
		while (paramParcel.dataPosition() < j) {
			int i = SafeParcelReader.C(paramParcel);
			if (SafeParcelReader.v(i) != 2) {
				SafeParcelReader.J(paramParcel, i);
				continue;
			}
			// If several fields match, the last one wins. If none match, str stays null and is
			// passed on as null.
			str = SafeParcelReader.p(paramParcel, i);
		}
		SafeParcelReader.u(paramParcel, j);
		return new CountrySpecification(str);
	}

	@Override
	public final Object[] newArray(int paramInt) {
		return new CountrySpecification[paramInt];
	}
}
