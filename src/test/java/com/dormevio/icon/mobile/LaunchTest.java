/*
 * Checks that the manifest's launcher starts the login form. It resolves the launch intent from
 * the package manager, builds that activity under Robolectric, and checks the application class
 * and the form's fields.
 */
package com.dormevio.icon.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    /** The manifest's launcher starts the app on its login form. */
    @Test
    public void launcherShowsTheLoginForm()
    {
        // The intent comes from the manifest; with no launcher activity it would be null and the
        // next line would fail.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The application instance is built from the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof IconMobileApplication);
        assertTrue(activity.findViewById(R.id.login_name_text) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password_text) instanceof EditText);
        assertTrue(activity.findViewById(R.id.login_button).isShown());
    }
}
