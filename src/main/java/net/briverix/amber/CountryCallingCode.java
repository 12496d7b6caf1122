/*
 * Immutable value holding one calling code with its country's name and abbreviation, as returned
 * by Common's lookup methods.
 */
package net.briverix.amber;

public final class CountryCallingCode {
    final String mCode;
    final String mCountryName;
    final String mCountryAbbreviation;

    public CountryCallingCode(
            String code,
            String countryName,
            String countryAbbreviation) {
        this.mCode = code;
        this.mCountryName = countryName;
        this.mCountryAbbreviation = countryAbbreviation;
    }

    public String getCode() {
        return mCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getCountryAbbreviation() {
        return mCountryAbbreviation;
    }

    @Override
    public String toString() {
        // Lists all three fields; the class defines no equals or hashCode, so two instances
        // compare by identity.
        return ("CountryCallingCode{" +
                ("mCode=" + mCode) + "," + ("mCountryName=" + mCountryName) + "," +
                ("mCountryAbbreviation=" + mCountryAbbreviation) + "}");
    }
}
