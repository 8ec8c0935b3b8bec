/*
 * Plain holder of city, state and zip code, with public fields and an empty constructor.
 */
package com.dormevio.icon.mobile;

class ZipCodeSearchModel
{
    public String city;
    public String state;
    public String zipCode;

    public ZipCodeSearchModel()
    {
    }
}
