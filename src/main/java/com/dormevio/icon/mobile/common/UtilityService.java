/*
 * Holds the app-wide state behind one instance per application context: mode and root URL, device
 * identity, the mobile session and its reauthentication timing, the selected offender, user
 * preferences, a fragment stack and an event bus. Mode, server name, device code and name, the
 * session JSON and the reauthentication span live in private SharedPreferences; everything else
 * lives only in memory. A receiver registered in the constructor hears each successful web call
 * and moves the session's reauthentication date forward by the span saved at login.
 * forceReauthentication either marks the session and hands over to the dashboard, or shows an
 * alert.
 */
package com.dormevio.icon.mobile.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dormevio.icon.mobile.DashboardActivity;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.environment.DefaultSettings;
import com.google.common.eventbus.EventBus;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

/**
 * The process-wide service: application mode and server, device identity, the mobile session and
 * its reauthentication state, the selected offender, user preferences, the fragment stack and the
 * event bus. The session, mode, server name and device identity outlive the process in
 * SharedPreferences.
 */
public class UtilityService
{
    /**
     * Preference keys; renaming one leaves values already stored under the old key unread.
     */
    private static final String PREFERENCES = "UtilityService";
    private static final String KEY_MODE = "applicationMode";
    private static final String KEY_SERVER = "developmentModeServerName";
    private static final String KEY_SESSION = "mobileSession";
    private static final String KEY_DEVICE_CODE = "deviceCode";
    private static final String KEY_DEVICE_NAME = "deviceName";
    private static final String KEY_SPAN = "reauthenticateSpan";
    /** Sent by com.dormevio.web after every successful call: the session's sign of activity. */
    private static final String SUCCESSFUL_WEB_SERVICE_CALL = "com.dormevio.session.action.SUCCESSFUL_WEB_SERVICE_CALL";

    /**
     * Replaced when getInstance(Context) sees another application context; getInstance() returns
     * null until the first such call.
     */
    private static UtilityService instance;
    /**
     * Static, so it applies to every instance; getDeviceInfo sends it as ExternalTest.
     */
    private static boolean externalDeviceTest;

    private final Context context;
    private final SharedPreferences preferences;
    private final EventBus eventBus = new EventBus();
    /**
     * Used as a stack: addFragment pushes, getLastFragment peeks, removeTopFragment pops the last
     * entry.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private MobileSession mobileSession;
    /**
     * Set by forceReauthentication and cleared by setMobileSession; kept only in memory, so a
     * restarted process forgets it.
     */
    private boolean reauthenticationForced;
    private SelectedOffenderInformation selectedOffenderInformation;
    private UserPreferenceDisplay userPreferences;

    private UtilityService(Context context)
    {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A session written by saveSession is read back here, so a restarted process keeps its
        // login until reauthentication is due.
        String session = preferences.getString(KEY_SESSION, null);
        if (session != null)
        {
            mobileSession = JsonService.getInstance().fromJson(session, MobileSession.class);
        }
        // The receiver is not exported, so only broadcasts sent from inside the app reach
        // sessionActive.
        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent intent)
            {
                sessionActive();
            }
        }, new IntentFilter(SUCCESSFUL_WEB_SERVICE_CALL), Context.RECEIVER_NOT_EXPORTED);
    }

    /** One instance for the application; a new application (process) gets a new one. */
    public static synchronized UtilityService getInstance(Context context)
    {
        Context application = context.getApplicationContext();
        // Compared by identity: any other application context gets a new instance, whose
        // constructor registers its own receiver.
        if (instance == null || instance.context != application)
        {
            instance = new UtilityService(application);
        }
        return instance;
    }

    /** The instance that the application made at its start. */
    public static synchronized UtilityService getInstance()
    {
        return instance;
    }

    public static void setExternalDeviceTest(boolean runningExternalTest)
    {
        externalDeviceTest = runningExternalTest;
    }

    // ----- mode and server -----

    public ApplicationMode getApplicationMode()
    {
        String mode = preferences.getString(KEY_MODE, null);
        // An unset mode falls back to DefaultSettings; a stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        return mode == null ? DefaultSettings.getApplicationMode() : ApplicationMode.valueOf(mode);
    }

    public void setApplicationMode(ApplicationMode mode)
    {
        // A null value removes the key, as SharedPreferences treats null strings, so the default
        // mode applies again.
        preferences.edit().putString(KEY_MODE, mode == null ? null : mode.name()).apply();
    }

    public void setDevelopmentModeServerName(String serverName)
    {
        preferences.edit().putString(KEY_SERVER, serverName).apply();
    }

    /** The REST root of the stored mode (and development server), ending in '/'. */
    public String getRootURL()
    {
        return getRootURL(getApplicationMode(), preferences.getString(KEY_SERVER, null));
    }

    /** The REST root of a mode; in DEVELOPMENT the named server (host:port), else the default one. */
    public String getRootURL(ApplicationMode mode, String serverName)
    {
        switch (mode)
        {
            case DEVELOPMENT:
                // A null or empty name falls back to the development_server_name resource, which
                // is then formatted into root_url_development.
                String server = serverName == null || serverName.isEmpty()
                        ? context.getString(R.string.development_server_name) : serverName;
                return context.getString(R.string.root_url_development, server);
            case TEST:
                return context.getString(R.string.root_url_test);
            // PRODUCTION uses the production root; a null mode throws NullPointerException at the
            // switch.
            default:
                return context.getString(R.string.root_url_production);
        }
    }

    public URI getRootURL(ApplicationMode mode)
    {
        // The stored server name applies only to the mode currently stored; for any other mode it
        // is dropped, so DEVELOPMENT then uses the default server.
        String serverName = mode == getApplicationMode() ? preferences.getString(KEY_SERVER, null) : null;
        return URI.create(getRootURL(mode, serverName));
    }

    // ----- device -----

    public String getDeviceCode()
    {
        String code = preferences.getString(KEY_DEVICE_CODE, null);
        if (code == null)
        {
            // Made once: a random UUID without dashes, upper-cased to 32 hex characters, then
            // stored so later calls and restarts return the same code.
            code = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString(KEY_DEVICE_CODE, code).apply();
        }
        return code;
    }

    /** The device code in groups of four, for reading aloud. */
    public String getFormattedDeviceCode()
    {
        // The lookahead (?!$) keeps a dash from following the last group: a 32-character code
        // becomes eight groups of four with seven dashes, e.g. ABCDEFGH... becomes ABCD-EFGH-....
        return getDeviceCode().replaceAll("(.{4})(?!$)", "$1-");
    }

    public String getDeviceName()
    {
        // Build.MODEL until the user stores a name.
        return preferences.getString(KEY_DEVICE_NAME, Build.MODEL);
    }

    public void setDeviceName(String name)
    {
        preferences.edit().putString(KEY_DEVICE_NAME, name).apply();
    }

    public String getApplicationVersion()
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example versionName 2.1 and versionCode 45 give "2.1 (45)"; a package that
            // cannot be found gives "0 (0)".
            return String.format("%s (%d)", info.versionName, info.versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "0 (0)";
        }
    }

    /** The device description sent with a login. */
    public String getDeviceInfo()
    {
        // Each value is HTML-escaped so characters such as < or & in a device name cannot break
        // the XML; ExternalTest is the static flag as true or false.
        return "<DeviceInfo>"
                + "<DeviceCode>" + Html.escapeHtml(getDeviceCode()) + "</DeviceCode>"
                + "<DeviceName>" + Html.escapeHtml(getDeviceName()) + "</DeviceName>"
                + "<Model>" + Html.escapeHtml(Build.MANUFACTURER + " " + Build.MODEL) + "</Model>"
                + "<SystemVersion>" + Html.escapeHtml(Build.VERSION.RELEASE) + "</SystemVersion>"
                + "<ApplicationVersion>" + Html.escapeHtml(getApplicationVersion()) + "</ApplicationVersion>"
                + "<ExternalTest>" + externalDeviceTest + "</ExternalTest>"
                + "</DeviceInfo>";
    }

    // ----- session -----

    /** The key that signs requests made without a session (the login). */
    public String getDefaultKey()
    {
        return context.getString(R.string.default_key);
    }

    public String getSessionOrDefaultKey()
    {
        // Prefers the session's own key; without a session or a key, requests fall back to the
        // default key.
        return mobileSession != null && mobileSession.sessionKey != null ? mobileSession.sessionKey : getDefaultKey();
    }

    public String getSessionId()
    {
        return mobileSession == null ? null : mobileSession.sessionId;
    }

    public boolean haveSessionId()
    {
        return getSessionId() != null;
    }

    public MobileSession getMobileSession()
    {
        return mobileSession;
    }

    /** Stores (or, with null, clears) the session; a new session ends any forced reauthentication. */
    public void setMobileSession(MobileSession session)
    {
        mobileSession = session;
        reauthenticationForced = false;
        // The span is saved only when both dates are present, otherwise the previous span stays;
        // e.g. a login at 09:00 with reauthentication due at 09:30 stores 1,800,000 ms.
        if (session != null && session.loginDate != null && session.nextReauthenticateDate != null)
        {
            preferences.edit().putLong(KEY_SPAN,
                    new Duration(session.loginDate, session.nextReauthenticateDate).getMillis()).apply();
        }
        // Runs on every call, so a null session also clears the stored JSON.
        saveSession();
    }

    public String getLoginName()
    {
        return mobileSession == null ? null : mobileSession.loginName;
    }

    /** True once the session's reauthentication date has passed, or the server asked for it. */
    public boolean shouldReauthenticate()
    {
        if (mobileSession == null)
        {
            return false;
        }
        // Due when forced, or when the date is now or already past; a session without a date is
        // due only when forced.
        return reauthenticationForced
                || (mobileSession.nextReauthenticateDate != null && !mobileSession.nextReauthenticateDate.isAfterNow());
    }

    /** The user left the app: the session is written out for the next start. */
    public void exitingApplication()
    {
        saveSession();
    }

    /**
     * A successful call keeps the session alive: the reauthentication date moves on by the span
     * the server gave at login.
     */
    private void sessionActive()
    {
        // Read once into a local, so the checks and the update below all use the same session.
        MobileSession session = mobileSession;
        // A session that is forced or already due is not extended, so later activity cannot
        // postpone a reauthentication that is owed.
        if (session == null || session.nextReauthenticateDate == null || shouldReauthenticate())
        {
            return;
        }
        // Moves the date to now plus the stored span; with no span stored, the default of 0 makes
        // it due at once. The change is only in memory until the next saveSession.
        session.nextReauthenticateDate = DateTime.now().plus(preferences.getLong(KEY_SPAN, 0));
    }

    private void saveSession()
    {
        // apply writes in the background; the in-memory session stays the current one meanwhile.
        preferences.edit().putString(KEY_SESSION, mobileSession == null ? null
                : JsonService.getInstance().toJson(mobileSession)).apply();
    }

    /**
     * A failed call's outcome: a session the server no longer accepts brings up the
     * reauthentication dialog; any other failure shows its message.
     */
    public void forceReauthentication(Activity activity, boolean requiresReauthentication, String message,
                                      DashboardActivity dashboard, FragmentManager fragmentManager)
    {
        // Only a reauthentication request with a dashboard skips the alert; without a dashboard
        // the session is still marked and the message is shown.
        if (requiresReauthentication)
        {
            reauthenticationForced = true;
            if (dashboard != null)
            {
                dashboard.reauthenticate();
                return;
            }
        }
        showAlert(activity, message, fragmentManager);
    }

    public String getUpdateRequiredMessage()
    {
        return context.getString(R.string.update_required_message, getRootURL(getApplicationMode()).resolve("Apk"));
    }

    public File createUpgradeApk()
    {
        // Only names the file in the cache directory; nothing is created or deleted here.
        return new File(context.getCacheDir(), "upgrade.apk");
    }

    public byte[] getBytesFromResponse(ResponseBody body) throws IOException
    {
        return body.bytes();
    }

    // ----- shared state -----

    public EventBus getEventBus()
    {
        return eventBus;
    }

    public SelectedOffenderInformation getSelectedOffenderInformation()
    {
        return selectedOffenderInformation;
    }

    public void setSelectedOffenderInformation(SelectedOffenderInformation information)
    {
        selectedOffenderInformation = information;
        // Guava's EventBus delivers on the calling thread after the field is set, so subscribers
        // read the new value; a null selection is posted too.
        eventBus.post(new SelectedOffenderInformationChangedEvent(information));
    }

    public UserPreferenceDisplay getUserPreferences()
    {
        return userPreferences;
    }

    public void setUserPreferences(UserPreferenceDisplay preferences)
    {
        userPreferences = preferences;
    }

    public void addFragment(Fragment fragment)
    {
        fragments.add(fragment);
    }

    public Fragment getLastFragment()
    {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public void removeTopFragment()
    {
        // Popping an empty stack does nothing.
        if (!fragments.isEmpty())
        {
            fragments.remove(fragments.size() - 1);
        }
    }

    // ----- screens -----

    public void dismissKeyboard(Activity activity, View view)
    {
        if (activity == null || view == null)
        {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
        {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard(Activity activity)
    {
        // Needs a focused view; with no activity or no focus, no keyboard is requested.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null)
        {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** True when an offender is selected; otherwise says so and returns false. */
    public boolean ensureOffenderSelected(Activity activity, View view)
    {
        // Both the selection and its offender code must be present.
        if (selectedOffenderInformation != null && selectedOffenderInformation.offenderCode != null)
        {
            return true;
        }
        dismissKeyboard(activity, view);
        // The alert needs the activity's fragment manager; with no activity, showAlert returns
        // without showing anything.
        showAlert(activity, "Please enter a valid offender number.", activity == null ? null : activity.getFragmentManager());
        return false;
    }

    /** Shows the selected offender's safety and medical alerts in a screen's header. */
    public void toggleOffenderAlerts(SelectedOffenderInformation information, View root)
    {
        if (root == null)
        {
            return;
        }
        // Only an explicit TRUE shows an alert; null flags count as false.
        boolean safety = information != null && Boolean.TRUE.equals(information.safetyAlert);
        boolean medical = information != null && Boolean.TRUE.equals(information.medicalAlert);
        setVisible(root.findViewById(R.id.offenderSafetyAlert), safety);
        setVisible(root.findViewById(R.id.offenderMedicalAlert), medical);
        // The container shows when at least one of the two alerts does.
        setVisible(root.findViewById(R.id.offenderAlerts), safety || medical);
    }

    private static void setVisible(View view, boolean visible)
    {
        if (view != null)
        {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Calls a "tel:" number; a failure is shown as an alert. */
    public void callPhoneNumber(Activity activity, Context context, String telUri, FragmentManager fragmentManager)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(telUri));
            // Needed when the context is not an activity; a call the platform refuses, such as one
            // without the call permission, throws and is caught below.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            showAlert(activity, "Unable to call " + telUri + ": " + e.getMessage(), fragmentManager);
        }
    }

    /** Shows a dialog over a screen, replacing one already shown under the tag. */
    public void showDialog(Fragment parent, String tag, DialogFragment dialog)
    {
        // A detached parent has no fragment manager, so nothing is shown.
        FragmentManager fragmentManager = parent.getFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous != null)
        {
            transaction.remove(previous);
        }
        // On the back stack, so the back key removes the dialog and brings back one it replaced.
        transaction.addToBackStack(null);
        dialog.show(transaction, tag);
    }

    private void showAlert(Activity activity, String message, FragmentManager fragmentManager)
    {
        if (fragmentManager == null)
        {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag("CustomAlertBox");
        if (previous != null)
        {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        try
        {
            // Showing after the activity has saved its state throws IllegalStateException; the
            // alert is then logged and dropped instead of crashing.
            new CustomAlertBoxFragment().initialize(activity, message).show(transaction, "CustomAlertBox");
        }
        catch (IllegalStateException e)
        {
            Logger.warn(UtilityService.class.getName(), "Alert dropped: %s", message);
        }
    }
}
