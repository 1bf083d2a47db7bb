package com.jalleza.tcpplotter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

// Expandable list view holding the settings groups and their children.
public class SettingsView extends ExpandableListView {

    SettingsAdapter listAdapter = null;

    SettingsView(Activity activity, int listItemMode) {

        super(activity);

        // take the scrollbar out of the list
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(false);

        // get rid of divider line between children
        setChildDivider(getResources().getDrawable(R.color.transparent));

        // assign the passed activity's context as the context of the adapters view container
        setAdapter(listAdapter = new SettingsAdapter(activity, listItemMode));

        // when a group is tapped, keep track of the last expanded group so that it can be expanded
        // again when the list is restarted
        setOnGroupClickListener(new OnGroupClickListener() {
            // The listener runs before the list toggles the group, so isGroupExpanded still
            // reports the state before the tap. lastExpandedGroup is static and so outlives this
            // view when the screen is recreated.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (isGroupExpanded(groupPosition) == false) {
                    // the group is about to be expanded, so remember it
                    SettingsAdapter.lastExpandedGroup = groupPosition;
                }
                else {
                    // the group is about to be collapsed. Count all expanded groups and, if only
                    // the current one is expanded, reset the last expanded group to -1 (none)
                    int numGroups = listAdapter.getGroupCount();
                    int numExpanded = 0;
                    for (int i = 0; i < numGroups; i++) {
                        if (isGroupExpanded(i)) numExpanded++;
                    }
                    // numExpanded includes the group being collapsed, so 1 means it was the only
                    // open group.
                    if (numExpanded == 1) {
                        SettingsAdapter.lastExpandedGroup = -1;
                    }
                }

                // Returning false lets the default expand or collapse go ahead.
                return false;
            }
        });
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // onStart
    //
    // Restore the last expanded group and refresh the list contents
    //////////////////////////////////////////////////////////////////////////////////////////////////

    protected void onStart() {

        if (listAdapter != null) {
            // if a group was last expanded, ensure that it is expanded
            if (SettingsAdapter.lastExpandedGroup >= 0) {
                // Only one group is restored; other groups open at the same time are not tracked.
                expandGroup(SettingsAdapter.lastExpandedGroup);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

}
