/*
 * Reads a login name and password, checks them locally, and posts them as JSON to a session
 * endpoint whose base URL depends on the mode chosen for this attempt. A suffix on the login name,
 * separated by asterisks, can switch the attempt to development or test mode and name a
 * development server. The attempt's mode is recorded on the shared utility service before the
 * request, and each failure path puts back storedApplicationMode. On success the returned session,
 * mode and server name are stored and the dashboard screen replaces this one, while the form and a
 * progress view cross-fade during the request.
 */
package com.dormevio.icon.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.icon.mobile.common.ApplicationMode;
import com.dormevio.icon.mobile.common.JsonService;
import com.dormevio.icon.mobile.common.Logger;
import com.dormevio.icon.mobile.common.MobileSession;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.ValidationException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Callback;
import com.dormevio.web.ClientFactory;
import com.dormevio.web.TokenInterceptor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A login screen that offers login via login name/password.
 */
public class LoginActivity extends BaseActivity {

	private final static String TAG = LoginActivity.class.getName();

	private MenuItem aboutMenuItem;
	/**
	 * Mode for the current attempt: it starts as the stored mode, may be overridden by the login
	 * name suffix, and is saved by the success callback.
	 */
	private ApplicationMode applicationMode;

	/** The mode stored before this attempt, put back when the attempt fails. */
	private ApplicationMode storedApplicationMode;
	/**
	 * Server name taken from a third suffix part, e.g. server1 in jdoe*dev*server1; reset to null
	 * on each attempt so an earlier value does not carry over.
	 */
	private String developmentModeServerName;
	private EditText loginNameView;
	private EditText passwordView;
	private TextView progessStatusMessageView;
	private View progressFormView;
	private View progressStatusView;
	private UtilityService utilityService;

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (invalid login name, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	private void attemptLogin() {

		// Errors from the previous attempt are cleared first, so only the errors found now stay
		// shown.
		loginNameView.setError(null);
		passwordView.setError(null);
		utilityService.dismissKeyboard(this, loginNameView);

		applicationMode = utilityService.getApplicationMode();
		storedApplicationMode = applicationMode;
		developmentModeServerName = null;

		// Store values at the time of the login attempt.
		UserLoginParameters params = new UserLoginParameters();
		params.deviceInfoXml = utilityService.getDeviceInfo();
		params.loginName = loginNameView.getText().toString().trim();
		params.password = passwordView.getText().toString();
		Logger.info(TAG, "params.loginName:", params.loginName.toUpperCase());
		// Compared on the whole upper-cased name before the asterisk split, so case does not
		// matter and the suffix is part of the match.
		boolean runningExternalTest =
				params.loginName.toUpperCase().equals("APPLE.REVIEW*TEST") ? true : false;

		UtilityService.setExternalDeviceTest(runningExternalTest);

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(params.password)) {
			passwordView.setError(getString(R.string.error_field_required));
			focusView = passwordView;
			cancel = true;
		}

		// Check for a valid login name
		if (TextUtils.isEmpty(params.loginName)) {

			// Both fields are checked without stopping at the first error; the login name is
			// checked second, so when both are empty focus goes to it.
			loginNameView.setError(getString(R.string.error_field_required));
			focusView = loginNameView;
			cancel = true;
		} else {

			// Splits on a literal asterisk: jdoe*dev*server1 gives jdoe, dev and server1, so jdoe
			// is sent, the mode becomes DEVELOPMENT and the server is server1; jdoe*TEST gives
			// TEST mode; any other second part keeps the stored mode; jdoe alone is sent
			// unchanged.
			String[] loginSplit = params.loginName.split("\\*");

			params.loginName = loginSplit[0];

			if (loginSplit.length > 1) {

				if (loginSplit[1].equalsIgnoreCase("dev")) {

					applicationMode = ApplicationMode.DEVELOPMENT;

					// A third part is used only when non-empty; jdoe*dev**x yields an empty third
					// part and leaves the server name null.
					if ((loginSplit.length > 2) && (!TextUtils.isEmpty(loginSplit[2]))) {

						developmentModeServerName = loginSplit[2];
					}
				}
				else if (loginSplit[1].equalsIgnoreCase("test")) {
					applicationMode = ApplicationMode.TEST;
				}
			}
		}

		// cancel is only set together with focusView, so focusView is non-null in this branch.
		if (cancel) {

			// There was an error; don't attempt login and focus the first form
			// field with an error.
			focusView.requestFocus();
		} else {

			progessStatusMessageView.setText(R.string.login_progress_logging_in);
			showProgress(true);
			utilityService.dismissKeyboard(this, focusView);

			JsonService jsonService = JsonService.getInstance();

			String jsonBody = jsonService.toJson(params);

			RequestBody body =
					RequestBody.create(
							MediaType.parse("application/json; charset=utf-8"), jsonBody);

			// The same JSON string is the request body and is also handed to the token interceptor
			// through getLoginClient, which records the attempt's mode and server name before the
			// call is enqueued.
			getLoginClient(jsonBody, applicationMode, developmentModeServerName).UserLogin(body)
					.enqueue(new ErrorHandlingCallback<MobileSession>() {

						public void success(MobileSession response) {
							showProgress(false);

							// The session, mode and server name are stored when a non-null
							// session comes back; the selected offender is cleared for the new
							// session.
							if (response != null) {
								utilityService.setMobileSession(response);
								utilityService.setApplicationMode(applicationMode);
								utilityService.setDevelopmentModeServerName(developmentModeServerName);
                                utilityService.setSelectedOffenderInformation(null);
								Intent intent = new Intent();

								intent.setClass(LoginActivity.this, DashboardActivity.class);
								startActivity(intent);
								// finish removes the login screen, so going back from the
								// dashboard does not return here.
								finish();
							} else {

								// A null session counts as a failure: the stored mode replaces the
								// one set for this attempt and the form stays open.
								utilityService.setApplicationMode(storedApplicationMode);
								Logger.warn(TAG, "Unhandled exception when trying to login");
								passwordView.requestFocus();
							}
						}
					});
		}
	}

	/**
	 * Shared failure handling for login calls: each branch hides progress and restores the stored
	 * mode, so subclasses only supply success; the private constructor limits subclasses to code
	 * inside LoginActivity.
	 */
	public abstract class ErrorHandlingCallback<T> implements Callback<T> {

		private ErrorHandlingCallback() {
		}

		public void error(Throwable t) {
			showProgress(false);
			utilityService.setApplicationMode(storedApplicationMode);
			showCustomAlert(LoginActivity.this, "ERROR: " + t.getMessage());
			passwordView.requestFocus();
		}

		public void validationError(ValidationException t) {
			showProgress(false);
			utilityService.setApplicationMode(storedApplicationMode);
			// Validation failures go to a dialog and, unlike the other branches, do not move focus
			// back to the password.
			ValidationExceptionDialog.show(LoginActivity.this, t);
		}

		public void webServiceCallFailedExceptionError(WebServiceCallFailedException t) {
			showProgress(false);
			utilityService.setApplicationMode(storedApplicationMode);
			Logger.warn(TAG, "Unhandled exception when trying to login", t);

			String message = t.getMessage();

			// A message containing Unable to resolve host becomes a connectivity hint, and only an
			// exact match of the location text becomes a credentials mismatch; any other message
			// is shown unchanged.
			if (message.contains("Unable to resolve host")) {

				message = "This device is unable to login.  Please ensure you have a valid internet connection.";
			} else if (message.equals("User has not been added to this location.")) {

				message = "Login name and password do not match an entry in the system.";
			}

			showCustomAlert(LoginActivity.this, message);

			passwordView.requestFocus();
		}
	}

	/**
	 * Builds a client used only for this attempt: the base URL comes from the given mode and
	 * server name, and the token interceptor gets the default key, the device code and the request
	 * body.
	 */
	private LoginClient getLoginClient(String body, ApplicationMode mode, String serverName) {

		// The mode and server name are recorded for the attempt, so the upgrade message of a refused
		// login names the server asked; a failed attempt puts the stored mode back.
		utilityService.setApplicationMode(mode);
		utilityService.setDevelopmentModeServerName(serverName);

		return new ClientFactory.Builder()
				.baseUrl(utilityService.getRootURL(mode, serverName))
				.addSuccessInterceptor(new AndroidInterceptor(this))
				.addTokenInterceptor(
						new TokenInterceptor(utilityService.getDefaultKey(), utilityService
								.getDeviceCode(), "00000000-0000-0000-0000-000000000000", body))
				.context(this).build().create(LoginClient.class);
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {

		// Both views fade over the platform's short animation time; each is made visible first so
		// a fade-in can be seen, and the end listener sets the faded-out one to GONE so it takes
		// no layout space.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		progressStatusView.setVisibility(View.VISIBLE);
		progressStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
				.setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						progressStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});

		progressFormView.setVisibility(View.VISIBLE);
		progressFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
				.setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						progressFormView.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {

		super.onAttachFragment(fragment);

		// Fragments restored from saved state can be attached while super.onCreate runs, before
		// utilityService is assigned; those are not registered.
		if (utilityService != null) {

			utilityService.addFragment(fragment);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		utilityService = UtilityService.getInstance(this);
		setContentView(R.layout.login);

		// Set up the login form.
		loginNameView = (EditText) findViewById(R.id.login_name_text);

		passwordView = (EditText) findViewById(R.id.password_text);

		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

				// Fires on the password field's login IME action or on IME_NULL, which the Enter
				// key of a hardware keyboard sends; returning true consumes the event.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {

					attemptLogin();
					return true;
				}

				return false;
			}
		});

		progressFormView = findViewById(R.id.login_form);
		progressStatusView = findViewById(R.id.login_status);
		progessStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				attemptLogin();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.login_menu, menu);

		// Kept so onOptionsItemSelected can match the About item by identity.
		aboutMenuItem = menu.findItem(R.id.aboutMenuItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item == aboutMenuItem) {

			about();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
