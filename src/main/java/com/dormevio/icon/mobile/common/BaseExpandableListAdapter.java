package com.dormevio.icon.mobile.common;

import android.widget.ExpandableListAdapter;

/**
 * BaseExpandableListAdapter is a interface definition for working
 * with ExpandableListAdapter and adds LoadedInterface.
 */
public interface BaseExpandableListAdapter extends ExpandableListAdapter , LoadedInterface
{
}
