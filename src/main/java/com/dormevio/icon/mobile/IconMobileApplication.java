/*
 * On application start, initializes Firebase first, then gets the UtilityService instance for this
 * context and keeps it in a field.
 */
package com.dormevio.icon.mobile;

import android.app.Application;

import com.dormevio.icon.mobile.common.UtilityService;
import com.google.firebase.FirebaseApp;

public class IconMobileApplication extends Application
{
    private UtilityService utilityService;

	public void onCreate() {

		super.onCreate();

        FirebaseApp.initializeApp(this);

        utilityService = UtilityService.getInstance(this);
	}
}
