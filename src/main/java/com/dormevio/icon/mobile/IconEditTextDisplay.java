/*
 * Holds a single label string and has an empty no-argument constructor.
 */
package com.dormevio.icon.mobile;

class IconEditTextDisplay {
	public String label;
	
	public IconEditTextDisplay() {
		
		// DO NOTHING
	}
}
