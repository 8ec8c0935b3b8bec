/*
 * Holds a menu entry's class name and title; toString returns the title.
 */
package com.dormevio.icon.mobile;

class DashboardMenuItem {
	public String className;
	public String title;
	
	@Override
	public String toString() {
		
		return title;
	}
}
