/*
 * Lets the logged-in user type the password again when the session has expired, and replaces the
 * stored session when the server opens a new one. onCreateView wires the reauthenticate and logout
 * buttons. reauthenticateUser builds login parameters from the stored login name and device info,
 * signs the JSON with the default key and an empty session id, and posts it without blocking. Each
 * outcome ends in success or in fail. The host hears the result only through the OnActionListener
 * passed to setOnActionListener, which may be null, so every report checks it first.
 */
package com.dormevio.icon.mobile.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.icon.mobile.LoginClient;
import com.dormevio.icon.mobile.R;
import com.dormevio.icon.mobile.UserLoginParameters;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Callback;
import com.dormevio.web.ClientFactory;
import com.dormevio.web.TokenInterceptor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Asks the logged-in user for the password again when the session has expired, opens a new
 * session (POST Session, signed as LoginActivity signs it), stores it and reports back.
 */
public class ReauthenticateFragment extends DialogFragmentBase
{
    /** What the dialog reports to its host. */
    public interface OnActionListener
    {
        void onFailure(String errorMessage);

        void onSuccess(MobileSession mobileSession);

        void onLogoutRequested();
    }

    /**
     * Null until the host sets it; every report is skipped while it is null.
     */
    private OnActionListener onActionListener;
    private EditText passwordView;
    private TextView messageView;
    /**
     * Returned by isLoaded; set true at the end of onCreateView, after every view field has been
     * assigned.
     */
    private boolean isLoaded;

    public void setOnActionListener(OnActionListener onActionListener)
    {
        this.onActionListener = onActionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this, the back key or a tap outside would close the dialog with no new session
        // and no report to the host.
        setCancelable(false);
        View view = inflater.inflate(R.layout.reauthenticate, container, false);
        ((TextView) view.findViewById(R.id.reauthenticateLoginName)).setText(utilityService.getLoginName());
        passwordView = view.findViewById(R.id.reauthenticatePassword);
        messageView = view.findViewById(R.id.reauthenticateMessage);
        view.findViewById(R.id.reauthenticateButton).setOnClickListener(v -> reauthenticateUser());
        // Logout dismisses the dialog first and then leaves ending the session to the host;
        // nothing is sent to the server here.
        view.findViewById(R.id.logoutButton).setOnClickListener(v -> {
            dismiss();
            if (onActionListener != null)
            {
                onActionListener.onLogoutRequested();
            }
        });
        isLoaded = true;
        return view;
    }

    private void reauthenticateUser()
    {
        String password = passwordView.getText().toString();
        // An empty password gets a field error and no request is made, so the user can try again
        // at once.
        if (TextUtils.isEmpty(password))
        {
            passwordView.setError(getString(R.string.error_field_required));
            return;
        }
        UserLoginParameters params = new UserLoginParameters();
        params.loginName = utilityService.getLoginName();
        params.password = password;
        // Carries the XML from UtilityService.getDeviceInfo, which includes the device code and
        // the external test flag.
        params.deviceInfoXml = utilityService.getDeviceInfo();
        // The same string is handed to TokenInterceptor and sent as the request body, so both use
        // one serialization of the parameters.
        String jsonBody = JsonService.getInstance().toJson(params);
        showProgress(true);
        // No usable session exists at this point, so the request uses the default key and
        // TokenInterceptor.EMPTY_SESSION_ID instead of the expired session's values.
        new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(getActivity()))
                .addTokenInterceptor(new TokenInterceptor(utilityService.getDefaultKey(),
                        utilityService.getDeviceCode(), TokenInterceptor.EMPTY_SESSION_ID, jsonBody))
                .context(getActivity())
                .build()
                .create(LoginClient.class)
                .UserLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody))
                .enqueue(new Callback<MobileSession>()
                {
                    @Override
                    public void success(MobileSession session)
                    {
                        showProgress(false);
                        // A reply without a session id counts as a failure, so a null session is
                        // never stored and the dialog stays open.
                        if (session == null || session.sessionId == null)
                        {
                            fail("The server opened no session.");
                            return;
                        }
                        // Storing the session also ends any forced reauthentication in
                        // UtilityService and writes the session to preferences.
                        utilityService.setMobileSession(session);
                        // The host pops this dialog and refreshes the screen at the top of the
                        // fragment stack, which must then be the screen beneath this dialog.
                        utilityService.removeTopFragment();
                        if (onActionListener != null)
                        {
                            onActionListener.onSuccess(session);
                        }
                    }

                    @Override
                    public void error(Throwable throwable)
                    {
                        // Transport and other errors show only the throwable's message; the user
                        // can retry with the same dialog.
                        fail(throwable.getMessage());
                    }

                    @Override
                    public void validationError(ValidationException validationException)
                    {
                        fail(validationException.getMessage());
                    }

                    @Override
                    public void webServiceCallFailedExceptionError(WebServiceCallFailedException exception)
                    {
                        fail(exception.getMessage());
                    }
                });
    }

    /**
     * Shared by every failure path: stops progress, shows the message inside the dialog when its
     * view exists, and reports it to the host while the dialog stays open for another try.
     */
    private void fail(String message)
    {
        showProgress(false);
        if (messageView != null)
        {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        if (onActionListener != null)
        {
            onActionListener.onFailure(message);
        }
    }

    @Override
    public boolean isLoaded()
    {
        return isLoaded;
    }

    @Override
    public void setLoaded(boolean isLoaded)
    {
        this.isLoaded = isLoaded;
    }

    /**
     * Nothing to reload: the dialog shows only the login name, which onCreateView reads once.
     */
    @Override
    public void refreshScreen()
    {
    }
}
