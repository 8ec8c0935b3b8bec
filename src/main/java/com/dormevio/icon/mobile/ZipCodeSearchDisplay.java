/*
 * One city and zip code pair from a search result, readable through getters only.
 */
package com.dormevio.icon.mobile;

class ZipCodeSearchDisplay
{
    private String city;
    private String zipCode;

    public ZipCodeSearchDisplay()
    {
    }

    public String getCity()
    {
        return city;
    }

    public String getZipCode()
    {
        return zipCode;
    }
}
