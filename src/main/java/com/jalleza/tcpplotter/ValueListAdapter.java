/*
 * Builds ListView rows in code from the values that the static dataDelegate holds under its
 * current value id. Each row is a horizontal layout with a delete button and a text view, and
 * their view ids are derived from the row's position so a click can recover the index. While
 * editing, the button shows and deletes its value; otherwise a row click copies the value into the
 * given EditText. The static sizes, icon and delegate are shared by every adapter and are read
 * whenever rows are built.
 */
package com.jalleza.tcpplotter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class ValueListAdapter extends BaseAdapter
{
    /**
     * Height in pixels for each row's button and text view.
     */
    static int listHeight = 0;
    /**
     * Applied in raw pixels (COMPLEX_UNIT_PX), not scaled points.
     */
    static float valueTextSize = 0;
    static ValueDataDelegate dataDelegate = null;
    static Drawable deleteIcon = null;
    static int valueXMargin=0, valueYMargin=0;

    /**
     * Each row takes three view ids: position × 3 for the layout, +1 for the button and +2 for the
     * text.
     */
    private static final int IDS_PER_ROW = 3;
    EditText textViewValue = null;
    private boolean editing = false;
    private Activity activity = null;

    ValueListAdapter(Activity activity, EditText textViewValue)
    {
        this.activity = activity;
        this.textViewValue = textViewValue;
    }

    /**
     * Refreshing the list rebuilds the rows so the delete buttons show or hide at once.
     */
    void setEditing(boolean editing)
    {
        this.editing = editing;
        this.notifyDataSetChanged();
    }

    boolean getEditing()
    {
        return this.editing;
    }

    /**
     * With no delegate the count is zero, so the list stays empty.
     */
    public int getCount()
    {
        int count = 0;
        if (dataDelegate != null)
        {
            int id = dataDelegate.getValueId();
            count = dataDelegate.getNumberOfValues(id);

        }
        return count;
    }

    private void handleClick(View view)
    {
        // Integer division maps any of a row's three ids back to its position: ids 6, 7 and 8 all
        // give 2.
        int id = view.getId();
        id /= IDS_PER_ROW;

        if (editing)
        {
            // Only the button deletes; a click on the row itself while editing does nothing.
            if (view instanceof ImageButton)
            {
                if (dataDelegate != null)
                {
                    int valId = dataDelegate.getValueId();
                    dataDelegate.deleteValueAtIndex(valId, id);
                    // Refreshes the list so the deleted row disappears.
                    this.notifyDataSetChanged();
                }
            }
        }
        else
        {
            if (textViewValue != null)
            {
                if (dataDelegate != null)
                {
                    int valId = dataDelegate.getValueId();
                    String val = dataDelegate.getValueAtIndex(valId, id);
                    // Copies the clicked value into the edit field.
                    textViewValue.setText(val);
                }
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup layout)
    {
        // textview represents items displayed in custom ListView.
        // Get the attached view back out. Otherwise, create new View and attach Id.
        int layoutId = (int)getItemId(position);
        int buttId = layoutId + 1;
        int txtId = layoutId + 2;

        ImageButton button = null;
        TextView textView = null;

        // Finds the children only when the recycled view was built for this same position, because
        // other positions use other ids: a row made for position 0 (ids 0 to 2) and reused for
        // position 4 has no ids 13 or 14, so a new row is built.
        if (convertView != null)
        {
            button = convertView.findViewById(buttId);
            textView = convertView.findViewById(txtId);
        }

        if (button == null)
        {
            LinearLayout rowLayout = new LinearLayout(activity);
            convertView = rowLayout;
            rowLayout.setId(layoutId);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            button = new ImageButton(activity);
            button.setId(buttId);
            if (deleteIcon != null) button.setImageDrawable(deleteIcon);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    handleClick(view);
                }
            });
            rowLayout.addView(button, ll);

            textView = new TextView(activity);
            textView.setId(txtId);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
            // Weight 1 gives the text all the width the button leaves free.
            ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, listHeight,1.0f);
            rowLayout.addView(textView, ll);

            rowLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    handleClick(view);
                }
            });
        }

        // GONE also frees the button's space, so the text fills the row when not editing.
        if (button != null) button.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (textView != null) textView.setText(getItem(position).toString());

        return convertView;
    }

    public Object getItem(int position)
    {
        Object o = null;

        if (dataDelegate != null)
        {
            int id = dataDelegate.getValueId();
            o = dataDelegate.getValueAtIndex(id, position);
        }
        return o;
    }

    public long getItemId(int position)
    {
        // Spaces ids three apart, so position 2 gives 6.
        return position * IDS_PER_ROW;
    }
}
