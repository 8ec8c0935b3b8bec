/*
 * Hosts the main screen: a navigation drawer whose entries come from a dashboard web call, an
 * action-bar view showing the selected offender, and dialogs for offender search, offender details
 * and assigned offenders. onResume registers with the event bus and then takes one of three paths:
 * it sends the user to LoginActivity when there is no session, shows the reauthentication dialog
 * when one is due, or calls loadDashboard when no drawer row is checked. loadDashboard first
 * installs a placeholder About/Logout menu, then replaces it with the server menu plus About,
 * Logout and Quit, and opens the Messages screen by default. The menuItems array is shared by the
 * drawer adapter, selectMenuItem and showDefaultScreen, so drawer positions must match it. Network
 * failures go through the two inner callback classes, which hide progress and route to
 * reauthentication, the upgrade message or alerts.
 */
package com.dormevio.icon.mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dormevio.icon.mobile.common.DialogFragmentBase;
import com.dormevio.icon.mobile.common.FragmentBase;
import com.dormevio.icon.mobile.common.LoadedInterfaceWithRefresh;
import com.dormevio.icon.mobile.common.MobileSession;
import com.dormevio.icon.mobile.common.ReauthenticateFragment;
import com.dormevio.icon.mobile.common.SelectedOffenderInformation;
import com.dormevio.icon.mobile.common.SelectedOffenderInformationChangedEvent;
import com.dormevio.icon.mobile.common.UserPreferenceDisplay;
import com.dormevio.icon.mobile.common.UtilityService;
import com.dormevio.icon.mobile.common.ValidationException;
import com.dormevio.icon.mobile.common.WebServiceCallFailedException;
import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Callback;
import com.dormevio.web.ClientFactory;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity {

	/**
	 * Action-bar buttons looked up in onCreateOptionsMenu; they stay null until the options menu
	 * is inflated, which is why later code null-checks them.
	 */
	public ImageButton offenderDetails;
	public ImageButton offenderSearch;
	public ImageButton myOffenders;
	/**
	 * Set in onResume just before switching to LoginActivity so that onPause skips
	 * utilityService.exitingApplication(); nothing in this class resets it to false.
	 */
	private boolean showingLoginActivity;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private TextView noOffenderSelected;
	private TextView offenderName;
	private TextView offenderNumber;
	private TextView statusMessageView;
	/**
	 * Drawer entries in adapter order; a drawer position indexes straight into this array. Both
	 * loadMenu and the dashboard response replace it together with the adapter.
	 */
	private DashboardMenuItem[] menuItems;
	private LinearLayout offenderNumberAndNameLinearLayout;
	private LinearLayout offenderAlertsLinearLayout;
	private ImageView offenderSafetyAlertImageView;
	private ImageView offenderMedicalAlertImageView;
	private UtilityService utilityService;
	private View dashboardFormView;
	private View dashboardStatusView;
	private TextView title;

	private final boolean flag = false;
	/**
	 * Guards reauthenticate() against stacking a second dialog; it is set true when the dialog is
	 * shown and set false only after a successful login in onSuccess.
	 */
	private Boolean reauthenticateScreenShowing = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Restored fragments can attach during super.onCreate, before utilityService is assigned,
		// hence the null check; after that every attached fragment is passed to the service, and
		// the activity later asks the service for getLastFragment() after reauthentication.
		if (utilityService != null) {
			utilityService.addFragment(fragment);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the drawer toggle update its indicator for the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is obtained before setContentView so onAttachFragment and the later
		// lifecycle methods can use it.
		utilityService = UtilityService.getInstance(this);

		setContentView(R.layout.activity_dashboard);

		drawerLayout = findViewById(R.id.drawer_layout);
		drawerList = findViewById(R.id.left_drawer);

		statusMessageView = findViewById(R.id.status_message);
		dashboardFormView = findViewById(R.id.dashboard_form);
		dashboardStatusView = findViewById(R.id.dashboard_status);
		ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Each drawer callback invalidates the options menu so onPrepareOptionsMenu hides the
		// offender buttons while the drawer is open and shows them again when it closes.
		// onDrawerSlide fires repeatedly during a drag, so the menu is re-prepared on every slide
		// step.
		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout,
				R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
				super.onDrawerOpened(drawerView);
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				invalidateOptionsMenu();
				super.onDrawerSlide(drawerView, slideOffset);
			}

		};

		// The action bar carries no text title or icon; the offender header in the action view
		// takes that space, and setTitle is overridden to keep the title blank.
		getActionBar().setTitle("");
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// The indicator is turned off while the navigation listener is installed and turned back
		// on afterwards; the listener opens or closes the drawer on the START side depending on
		// whether it is visible.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.setToolbarNavigationClickListener(view -> {
			if (drawerLayout.isDrawerVisible(Gravity.START)) {
				drawerLayout.closeDrawer(Gravity.START);
			} else {
				drawerLayout.openDrawer(Gravity.START);
			}
		});

		// Registering the toggle as a drawer listener keeps the indicator in step with the drawer;
		// syncState here and again in onPostCreate matches it to the drawer's current state.
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerToggle.syncState();
		setListenerToRootView();
	}

	/**
	 * Watches every global layout pass of the content view and compares the full root height with
	 * the visible window frame.
	 */
	private void setListenerToRootView() {
		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						//r will be populated with the coordinates of your view that area still visible.
						activityRootView.getWindowVisibleDisplayFrame(r);

						// heightDiff is how much of the root view lies outside the visible frame,
						// as when an on-screen keyboard covers part of it. Example: root 1920 with
						// a visible frame from 0 to 1880 gives 40, which is at most 100, so
						// disableBackButton runs; a keyboard leaving the bottom at 1100 gives 820
						// and nothing happens.
						int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
						if (heightDiff <= 100) {
							disableBackButton(activityRootView);
						}
					}
				});
	}

	private void dismissKeyboard(Activity activity, View view) {
		utilityService.dismissKeyboard(activity, view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The action_offender_information item carries a custom action view; all offender header
		// widgets and the three buttons are found inside it, so they exist only after this method
		// has run.
		MenuItem item = menu.findItem(R.id.action_offender_information);
		View actionView = item.getActionView();

		title = actionView.findViewById(R.id.title);
		noOffenderSelected = actionView.findViewById(R.id.noOffenderSelected);
		offenderName = actionView.findViewById(R.id.offenderName);
		offenderNumber = actionView.findViewById(R.id.offenderNumber);
		offenderNumberAndNameLinearLayout = actionView.findViewById(R.id.offenderNumberAndNameLinearLayout);
		offenderAlertsLinearLayout = actionView.findViewById(R.id.offenderAlerts);
		offenderSafetyAlertImageView = actionView.findViewById(R.id.offenderSafetyAlert);
		offenderMedicalAlertImageView = actionView.findViewById(R.id.offenderMedicalAlert);
		offenderDetails = actionView.findViewById(R.id.action_offender_details);

		// With a selected offender this opens the details dialog for its offenderCode; without one
		// it opens the search dialog instead. A disabled button does nothing in either case.
		offenderDetails.setOnClickListener(view -> {
			SelectedOffenderInformation offenderInformation = utilityService.getSelectedOffenderInformation();
			DialogFragmentBase dialogFragment;
			String tag;

			if (offenderInformation != null) {
				if (!offenderDetails.isEnabled()) {
					return;
				}

				dialogFragment = new OffenderInformationFragment().initialize(offenderInformation.offenderCode, null);
				tag = "offenderInformation";

			} else {
				if (!offenderDetails.isEnabled()) {
					return;
				}

				dialogFragment = new OffenderSearchFragment().initialize(null, null);
				tag = "offenderSearch";
			}

			showDialog(tag, dialogFragment);
		});

		offenderSearch = actionView.findViewById(R.id.action_offender_search);

		offenderSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled buttons ignore clicks; a successful reauthentication sets all three
				// enabled again.
				if (offenderSearch.isEnabled()) {
					DialogFragmentBase dialogFragment = new OffenderSearchFragment().initialize(null, null);
					showDialog("offenderSearch", dialogFragment);
				}
			}
		});

		myOffenders = actionView.findViewById(R.id.action_my_offenders);
		myOffenders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (myOffenders.isEnabled()) {
					DialogFragmentBase dialogFragment = new MyOffenderFragment().initialize(null, null);
					showDialog("myOffenders", dialogFragment);
				}
			}
		});

		// The header title shows DEV or TEST for those application modes and is empty for any
		// other mode.
		switch (utilityService.getApplicationMode()) {
			case DEVELOPMENT:
				title.setText("DEV");
				break;

			case TEST:
				title.setText("TEST");
				break;

			default:
				title.setText("");
				break;
		}

		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Pass the event to the action bar drawer toggle if it returns true, the event was handled
		if (drawerToggle.onOptionsItemSelected(menuItem)) {
			return true;
		}

		// Only the About item is handled here; a disabled About item is still reported as handled
		// but does nothing. Every other item goes to the superclass.
		switch (menuItem.getItemId()) {
			case R.id.aboutMenuItem: {
				if (menuItem.isEnabled()) {
					about();
				}

				return true;
			}
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with register in onResume, so offender change events are received only while the
		// activity is in the foreground.
		utilityService.getEventBus().unregister(this);
		// When the activity pauses for any reason other than the login redirect, the service is
		// told the application is exiting.
		if (!showingLoginActivity) {
			utilityService.exitingApplication();
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// drawerOpen tests drawerList itself; while it is open the three action buttons become
		// INVISIBLE, so they still take their space, and the offender header is redrawn.
		boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);

		// If the nav drawer is open, hide action items related to the content view
		if (offenderDetails != null) {
			if (drawerOpen) {
				offenderDetails.setVisibility(View.INVISIBLE);
			} else {
				offenderDetails.setVisibility(View.VISIBLE);
			}

			updateSelectedOffenderInformation();
		}

		if (offenderSearch != null) {
			if (drawerOpen) {
				offenderSearch.setVisibility(View.INVISIBLE);
			} else {
				offenderSearch.setVisibility(View.VISIBLE);
			}
		}

		if (myOffenders != null) {
			if (drawerOpen) {
				myOffenders.setVisibility(View.INVISIBLE);
			} else {
				myOffenders.setVisibility(View.VISIBLE);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		utilityService.getEventBus().register(this);

		// Without a session id the activity hands off to LoginActivity and finishes; the early
		// return keeps the rest of onResume from running.
		if (!utilityService.haveSessionId()) {
			showingLoginActivity = true;
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		// When reauthentication is due the dialog is shown instead of loading. Otherwise the
		// dashboard loads only if no drawer row is checked yet, so returning to a populated screen
		// does not reload it.
		if (utilityService.shouldReauthenticate()) {
			reauthenticate();
		} else if (drawerList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
			loadDashboard();
		}
	}

	/**
	 * Called by the event bus, registered in onResume, when the selected offender changes; the
	 * header is redrawn from the event's data.
	 */
	@Subscribe
	public void onSelectedOffenderInformationChanged(SelectedOffenderInformationChangedEvent event) {
		updateSelectedOffenderInformation(event.selectedOffenderInformation);
	}

	public void reauthenticate() {
		// Any dialog already under the reauthenticate tag is removed in the same transaction that
		// shows the new one, and that transaction goes on the back stack.
		String tag = getResources().getString(R.string.reauthenticate_tag);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment previous = fragmentManager.findFragmentByTag(tag);

		if (previous != null) {
			transaction.remove(previous);
		}

		transaction.addToBackStack(null);

		// Create the dialog
		ReauthenticateFragment fragment = new ReauthenticateFragment();
		fragment.setOnActionListener(new ReauthenticateFragment.OnActionListener() {
			@Override
			public void onFailure(String errorMessage) {
				// User needs to re-enter his user name and password.
			}

			@Override
			public void onSuccess(MobileSession mobileSession) {
				// User successfully authenticated
				if (mobileSession != null && mobileSession.sessionId != null) {
					// Only a session with a non-null sessionId counts as success. The back stack
					// is popped to drop the dialog, the last fragment known to the service is
					// refreshed if it is not loaded, the keyboard is hidden, the dashboard loads
					// when no drawer row is checked, and the three action buttons are enabled.
					reauthenticateScreenShowing = false;
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					getFragmentManager().popBackStack();
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
					refreshScreen(utilityService.getLastFragment());
					dismissKeyboard(DashboardActivity.this, statusMessageView);

					if (drawerList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
						loadDashboard();
					}

					if (offenderDetails != null) {
						offenderDetails.setEnabled(true);
					}

					if (offenderSearch != null) {
						offenderSearch.setEnabled(true);
					}

					if (myOffenders != null) {
						myOffenders.setEnabled(true);
					}
				}
			}

			@Override
			public void onLogoutRequested() {
				// Logging out from the reauthentication dialog runs the normal server logout.
				logout();
			}
		});

		try {
			// If show throws, the flag stays false, so a later call can try again.
			if (!reauthenticateScreenShowing) {
				fragment.show(transaction, tag);
				reauthenticateScreenShowing = true;
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Ignores the requested title and keeps the action bar title empty, whoever calls
		// setTitle.
		getActionBar().setTitle("");
	}

	public void showDefaultScreen(Boolean forceDefaultScreen) {
		// Runs when forced or when nothing in the drawer is checked. It scans menuItems for the
		// first title equal to Messages, ignoring case, checks that row and replaces content_frame
		// with a new instance of its className; if no such item exists nothing happens. A class
		// that cannot be loaded, created or cast becomes an IllegalArgumentException.
		if (forceDefaultScreen || drawerList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
			for (int position = 0; position < menuItems.length; position++) {
				DashboardMenuItem menuItem = menuItems[position];

				if (menuItem.title.equalsIgnoreCase("Messages")) {
					drawerList.setItemChecked(position, true);

					try {
						Class<?> genericClass = Class.forName(menuItem.className);
						Fragment fragment = (Fragment) genericClass.newInstance();
						getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
						return;
					} catch (Exception e) {
						throw new IllegalArgumentException("screen not found: " + menuItem.title, e);
					}
				}
			}
		}
	}

	/**
	 * Shows the progress UI and hides the dashboard form.
	 */
	public void showProgress(final boolean show) {
		// Use ViewPropertyAnimator to fade the views.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Both views are made visible first so the fade can be seen, then faded in opposite
		// directions over the platform's short animation time, and the hidden one is set GONE when
		// its fade ends. Example: show=true fades the status view to alpha 1 and the form to 0,
		// after which the form becomes GONE.
		if (dashboardStatusView != null) {
			dashboardStatusView.setVisibility(View.VISIBLE);

			dashboardStatusView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					dashboardStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}

		if (dashboardFormView != null) {
			dashboardFormView.setVisibility(View.VISIBLE);

			dashboardFormView.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					dashboardFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	public void upgradeClient() {
		showCustomAlert(this, utilityService.getUpdateRequiredMessage());
	}

	private DashboardClient getDashboardClient() {
		// A new client is built on every call, pointed at the service's root URL, with an
		// AndroidInterceptor added for successful responses.
		return new ClientFactory.Builder()
				.baseUrl(utilityService.getRootURL())
				.addSuccessInterceptor(new AndroidInterceptor(this))
				.context(this)
				.build()
				.create(DashboardClient.class);
	}

	/**
	 * Built the same way as getDashboardClient but for the login endpoints; this class uses it
	 * only for Logout.
	 */
	private LoginClient getLoginClient() {
		return new ClientFactory.Builder()
				.baseUrl(utilityService.getRootURL())
				.addSuccessInterceptor(new AndroidInterceptor(this))
				.context(this)
				.build()
				.create(LoginClient.class);
	}

	private void loadDashboard() {
		// Skipped while reauthentication is pending; reauthenticate's onSuccess calls this method
		// again.
		if (utilityService.shouldReauthenticate()) {
			return;
		}

		showProgress(true);
		statusMessageView.setText(R.string.loading_dashboard);
		// The placeholder About/Logout menu is installed before the request, so the drawer works
		// and Logout is reachable while the server responds.
		loadMenu();
		DashboardClient dashboardClient = getDashboardClient();
		// On success the progress overlay is hidden first; a null response or a null menu leaves
		// the placeholder menu in place.
		Callback<LoadDashboardResponse> dashboardResponseCallback = new ErrorHandlingCallback<LoadDashboardResponse>() {
			@Override
			public void success(LoadDashboardResponse response) {
				showProgress(false);

				if (response == null) {
					return;
				}

				if (response.menu != null) {
					// The server menu is copied so About, Logout and Quit can be appended after
					// it. Example: a three-item server menu becomes six entries, with About at
					// position 3 and Quit at position 5.
					List<DashboardMenuItem> menuList = new ArrayList(response.menu);
					UserPreferenceDisplay userPreferences = response.userPreferences;

					// Append About, Logout and Quit menu items.
					DashboardMenuItem menuItem = new DashboardMenuItem();
					menuItem.title = "About";
					menuItem.className = "<about>";
					menuList.add(menuItem);

					menuItem = new DashboardMenuItem();
					menuItem.title = "Logout";
					menuItem.className = "<logout>";
					menuList.add(menuItem);

					menuItem = new DashboardMenuItem();
					menuItem.title = "Quit";
					menuItem.className = "<quit>";
					menuList.add(menuItem);

					menuItems = menuList.toArray(new DashboardMenuItem[]{ });
					drawerList.setAdapter(new ArrayAdapter<DashboardMenuItem>(DashboardActivity.this,
							R.layout.activity_dashboard_drawer_list_item,
							menuItems));
					// Preferences are stored only when a menu arrived; showDefaultScreen(false)
					// then opens Messages only if no drawer row is checked.
					utilityService.setUserPreferences(userPreferences);
					showDefaultScreen(false);
				}
			}
		};
		// The request is keyed by the login name and completes asynchronously; its result arrives
		// in the callback above.
		dashboardClient.GetSupport(utilityService.getLoginName()).enqueue(dashboardResponseCallback);
	}

	private void loadMenu() {
		// Posted with runOnUiThread because it replaces the adapter; when already on the UI thread
		// it runs at once. This menu has no Quit entry, unlike the one built from the server
		// response.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<DashboardMenuItem> menuList = new ArrayList();
				DashboardMenuItem menuItem;

				// Append About and Logout menu items.
				menuItem = new DashboardMenuItem();
				menuItem.title = "About";
				menuItem.className = "<about>";
				menuList.add(menuItem);

				menuItem = new DashboardMenuItem();
				menuItem.title = "Logout";
				menuItem.className = "<logout>";
				menuList.add(menuItem);
				menuItems = menuList.toArray(new DashboardMenuItem[]{ });
				drawerList.setAdapter(new ArrayAdapter<DashboardMenuItem>(DashboardActivity.this,
						R.layout.activity_dashboard_drawer_list_item,
						menuItems));
			}
		});
	}

	private void logout() {
		// Progress stays up until the server answers; on success the stored session is cleared and
		// LoginActivity replaces this activity. Failures go through LogOutErrorHandlingCallback,
		// which also ends at the login screen.
		showProgress(true);
		statusMessageView.setText(R.string.logging_out);
		Callback<Void> callback = new LogOutErrorHandlingCallback<Void>() {
			@Override
			public void success(Void response) {
				showProgress(false);
				utilityService.setMobileSession(null);
				Intent intent = new Intent();
				intent.setClass(DashboardActivity.this, LoginActivity.class);
				try {
					startActivity(intent);
					finish();
				} catch (Exception e) {
					;
				}
			}
		};
		getLoginClient().Logout().enqueue(callback);
	}

	private void onReauthenticationRequired() {
		reauthenticate();
	}

	private void onClientUpgradeRequired() {
		upgradeClient();
	}

	private void selectMenuItem(int position) {
		// position comes straight from the drawer adapter, which is backed by this same array, so
		// the two must always be replaced together.
		DashboardMenuItem menuItem = menuItems[position];
		Fragment fragment = null;

		// The bracketed class names are the markers added by loadMenu and loadDashboard for the
		// built-in entries; any other value is a fully qualified Fragment class created by
		// reflection. Only real screens check a drawer row, and that checked row is what onResume
		// and showDefaultScreen test against INVALID_POSITION.
		switch (menuItem.className) {
			case "<about>":
				drawerLayout.closeDrawer(drawerList);
				showProgress(true);
				about();
				showProgress(false);
				break;

			case "<logout>":
				drawerLayout.closeDrawer(drawerList);
				// Progress is left showing for logout; the logout callbacks hide it.
				showProgress(true);
				logout();
				break;

			case "<quit>":
				drawerLayout.closeDrawer(drawerList);
				quit();
				break;

			default:
				try {
					Class<?> genericClass = Class.forName(menuItem.className);
					fragment = (Fragment) genericClass.newInstance();
				} catch (Exception e) {
					throw new IllegalArgumentException("screen not found: " + menuItem.title, e);
				}
				getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
				drawerList.setItemChecked(position, true);
				drawerLayout.closeDrawer(drawerList);
				break;
		}

	}

	private void quit() {
		// The activity theme is switched to the Holo light dialog theme while the dialog is built
		// and switched to iconDialogTheme once the dialog is shown.
		setTheme(android.R.style.Theme_Holo_Light_Dialog);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.icon_custom_alertbox);
		dialog.setCanceledOnTouchOutside(false);

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A 25 ms vibration accompanies the quit prompt.
		vibrator.vibrate(25);

		TextView messageTextView = dialog.findViewById(R.id.messageTextView);

		messageTextView.setText(R.string.quit_conformation_message);

		View okButton = dialog.findViewById(R.id.okButton);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// OK finishes the activity and then ends the app's own process.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				dialog.dismiss();
			}
		});

		View closeButton = dialog.findViewById(R.id.closeButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel returns to the Messages screen even when another drawer row is checked,
				// because forceDefaultScreen is true.
				showDefaultScreen(true);
				dialog.dismiss();
			}
		});

		dialog.show();

		setTheme(R.style.iconDialogTheme);
	}

	/**
	 * Only fragments based on DialogFragmentBase or FragmentBase are refreshed, and only when they
	 * report not loaded; null and any other fragment type are ignored.
	 */
	private void refreshScreen(Fragment fragment) {
		if (fragment != null) {
			LoadedInterfaceWithRefresh loadedFragment;

			if (fragment instanceof DialogFragmentBase) {
				loadedFragment = (DialogFragmentBase) fragment;

				if (loadedFragment.isLoaded()) {
					return;
				}
			} else if (fragment instanceof FragmentBase) {
				loadedFragment = (FragmentBase) fragment;

				if (loadedFragment.isLoaded()) {
					return;
				}
			} else {
				return;
			}

			loadedFragment.refreshScreen();
		}
	}

	/**
	 * Sets the loaded flag on the same two fragment kinds that refreshScreen handles; null and any
	 * other fragment type are ignored.
	 */
	private void setLoaded(Fragment fragment, boolean isLoaded) {
		if (fragment != null) {
			LoadedInterfaceWithRefresh loadedFragment;

			if (fragment instanceof DialogFragmentBase) {
				loadedFragment = (DialogFragmentBase) fragment;
			} else if (fragment instanceof FragmentBase) {
				loadedFragment = (FragmentBase) fragment;
			} else {
				return;
			}

			loadedFragment.setLoaded(isLoaded);
		}
	}

	private void showDialog(String tag, DialogFragment dialogFragment) {
		FragmentManager fragmentManager = getFragmentManager();

		// Any fragment already under this tag is removed in the same transaction, which goes on
		// the back stack before the new dialog is shown under that tag.
		if (fragmentManager == null) {
			return;
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment previousFragment = fragmentManager.findFragmentByTag(tag);

		if (previousFragment != null) {
			transaction.remove(previousFragment);
		}

		transaction.addToBackStack(null);

		if (previousFragment == null || previousFragment.getTag() != tag) {
			// only recreate if necessary
			dialogFragment.show(transaction, tag);
		}
	}

	private void showLogin() {
		// Clears the stored session, then replaces this activity with LoginActivity; a failure to
		// start it is ignored.
		utilityService.setMobileSession(null);
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);

		try {
			startActivity(intent);
			finish();
		} catch (Exception e) {
			;
		}
	}

	private void updateSelectedOffenderInformation() {
		updateSelectedOffenderInformation(utilityService.getSelectedOffenderInformation());
	}

	private void updateSelectedOffenderInformation(SelectedOffenderInformation selectedOffenderInformation) {
		// offenderDetails stands in for the whole action view: if the menu has not been inflated,
		// none of the header views exist, so the update is skipped.
		if (offenderDetails == null) {
			return;
		}

		// All three header sections start hidden and each case below turns on only what it needs.
		// A null selection shows the no-offender text, a selection missing its name or code shows
		// nothing, and a complete one shows the code in bold and the name, both passed through
		// Html.fromHtml.
		invalidateOptionsMenu();
		offenderAlertsLinearLayout.setVisibility(View.GONE);
		noOffenderSelected.setVisibility(View.GONE);
		offenderNumberAndNameLinearLayout.setVisibility(View.GONE);

		if (selectedOffenderInformation == null) {
			offenderNumber.setText("");
			offenderName.setText("");
			noOffenderSelected.setVisibility(View.VISIBLE);
			offenderAlertsLinearLayout.setVisibility(View.GONE);	
			offenderMedicalAlertImageView.setVisibility(View.GONE);
		} else if (selectedOffenderInformation.name == null || selectedOffenderInformation.offenderCode == null) {
			offenderNumber.setText("");
			offenderName.setText("");
			offenderSafetyAlertImageView.setVisibility(View.GONE);
			offenderMedicalAlertImageView.setVisibility(View.GONE);
		} else {
			offenderNumberAndNameLinearLayout.setVisibility(View.VISIBLE);
			offenderNumber.setText(Html.fromHtml("<b>" + selectedOffenderInformation.offenderCode + "</b>"));
			offenderName.setText(Html.fromHtml(selectedOffenderInformation.name));
			// The alert bar appears when safetyAlert or medicalAlert is Boolean true, and null
			// counts as false. Example: safetyAlert true with medicalAlert null shows the bar with
			// only the safety icon.
			boolean showAlertBar = false;
			
			if (selectedOffenderInformation.safetyAlert != null && selectedOffenderInformation.safetyAlert == true) {
				offenderSafetyAlertImageView.setVisibility(View.VISIBLE);
				showAlertBar = true;
			} else {
				offenderSafetyAlertImageView.setVisibility(View.GONE);	
			}

			if (selectedOffenderInformation.medicalAlert != null && selectedOffenderInformation.medicalAlert == true) {
				offenderMedicalAlertImageView.setVisibility(View.VISIBLE);
				showAlertBar = true;
			} else {
				offenderMedicalAlertImageView.setVisibility(View.GONE);
			}
			
			if (showAlertBar) {
				offenderAlertsLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Every failure path ends in showLogin, so a failed logout still clears the session and moves
	 * to LoginActivity. For server failures the upgrade check comes before reauthentication, the
	 * reverse of ErrorHandlingCallback.
	 */
	abstract public class LogOutErrorHandlingCallback<T> implements Callback<T> {
		private LogOutErrorHandlingCallback() {
		}

		@Override
		public void error(final Throwable throwable) {
			showProgress(false);
			showLogin();
			showCustomAlert(DashboardActivity.this, "ERROR: " + throwable.getMessage());
		}

		@Override
		public void validationError(ValidationException validationException) {
			showProgress(false);
			ValidationExceptionDialog.show(DashboardActivity.this, validationException);
			showLogin();
		}

		@Override
		public void webServiceCallFailedExceptionError(WebServiceCallFailedException ex) {
			showProgress(false);

			if (ex.requiresClientUpgrade) {
				onClientUpgradeRequired();
			} else if (ex.requiresReauthentication) {
				onReauthenticationRequired();
			} else if (ex.getMessages() != null) {
				showCustomAlert(DashboardActivity.this, ex.getMessage());
			}

			showLogin();
		}
	}

	/**
	 * Used for the dashboard load. Failures hide progress and show an alert, a validation dialog,
	 * the reauthentication dialog or the upgrade message, but the user stays on this screen.
	 */
	public abstract class ErrorHandlingCallback<T> implements Callback<T> {
		private ErrorHandlingCallback() {
		}

		@Override
		public void error(final Throwable throwable) {
			showProgress(false);
			showCustomAlert(DashboardActivity.this, "ERROR: " + throwable.getMessage());
		}

		@Override
		public void validationError(ValidationException validationException) {
			showProgress(false);
			ValidationExceptionDialog.show(DashboardActivity.this, validationException);
		}

		@Override
		public void webServiceCallFailedExceptionError(WebServiceCallFailedException ex) {
			showProgress(false);

			if (ex.requiresReauthentication) {
				reauthenticate();
			} else if (ex.requiresClientUpgrade) {
				upgradeClient();
			} else if (ex.getMessages() != null) {
				showCustomAlert(DashboardActivity.this, ex.getMessage());
			}
		}
	}

	/**
	 * The click listener for ListView in the navigation drawer
	 */
	public class DrawerItemClickListener implements ListView.OnItemClickListener {
		private DrawerItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Passes the tapped row index to selectMenuItem, which uses it to index menuItems.
			selectMenuItem(position);
		}
	}
}
