package com.dormevio.icon.mobile;

import com.dormevio.icon.mobile.common.UserPreferenceDisplay;

import java.util.List;

/**
 * Represents the response from a successful dashboard load call to the REST
 * API.
 */
class LoadDashboardResponse {
	/**
	 * Menu entries and user preferences, both filled from the dashboard response.
	 */
	public List<DashboardMenuItem> menu;
	public UserPreferenceDisplay userPreferences;

	public LoadDashboardResponse() {

		// DO NOTHING
	}
}
