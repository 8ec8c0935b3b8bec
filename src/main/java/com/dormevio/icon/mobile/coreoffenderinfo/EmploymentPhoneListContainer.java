/*
 * Response of the employment phone list call: one display row per phone.
 */
package com.dormevio.icon.mobile.coreoffenderinfo;

import java.util.List;

public class EmploymentPhoneListContainer {

    public List<EmploymentPhoneDisplay> list;
}
