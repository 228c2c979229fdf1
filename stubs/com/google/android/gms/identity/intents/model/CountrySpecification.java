// Stand-in for the Play services model class (not served by the registries reached here): a
// country code, as CountrySpecificationCreator builds it.
package com.google.android.gms.identity.intents.model;

public class CountrySpecification {

    private final String countryCode;

    public CountrySpecification(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
