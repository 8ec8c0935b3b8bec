/*
 * Serializable login payload; each field carries the @Json annotation from this package.
 */
package com.dormevio.icon.mobile;

import java.io.Serializable;

public class UserLoginParameters implements Serializable {

    @Json
    public String loginName;

    @Json
    public String password;

    @Json
    public String deviceInfoXml;

    public UserLoginParameters() {
    }

}
