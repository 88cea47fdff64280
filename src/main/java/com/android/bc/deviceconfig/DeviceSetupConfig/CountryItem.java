/*
 * Holds one country's name, code, standard and power frequency as strings, with a getter and
 * setter for each field. There are no checks, and each field is null until it is set.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

public class CountryItem {
    private String CountryName;
    private String Code;
    private String Standard;
    private String PowerFrequency;

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getStandard() {
        return Standard;
    }

    public void setStandard(String standard) {
        Standard = standard;
    }

    public String getPowerFrequency() {
        return PowerFrequency;
    }

    public void setPowerFrequency(String powerFrequency) {
        PowerFrequency = powerFrequency;
    }
}
