package com.jalleza.tcpplotter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lets the user enter the value named by the data delegate's value id, or pick one from a list of
 * earlier values (or received tags or plot names). The value is checked when confirmed with the
 * keyboard's done action or the Up arrow: a valid value is stored and the screen closes, an
 * invalid one is reported and the screen stays. The Back button leaves without storing.
 */
public class ValueScreen extends Screen {

    private static String editText = null;
    private static String exitText = null;
    private static String invalidValueText = null;
    private static Drawable editIcon = null;
    private static Drawable doneIcon = null;

    private static final int EDIT_ITEM_ID = Menu.FIRST;

    private EditText valueField = null;
    private ValueListAdapter listAdapter = null;

    // Sizes for the screen and its list, set before the screen is shown
    static void setDims(float valueTextSize, int xMargin, int yMargin, int listHeight) {
        ValueListAdapter.valueTextSize = valueTextSize;
        ValueListAdapter.valueXMargin = xMargin;
        ValueListAdapter.valueYMargin = yMargin;
        ValueListAdapter.listHeight = listHeight;
    }

    static void setText(String edit, String exit, String invalidValue) {
        editText = edit;
        exitText = exit;
        invalidValueText = invalidValue;
    }

    // The edit and done icons show whether the list's delete mode is off or on
    static void setIcons(Drawable edit, Drawable done, Drawable delete) {
        editIcon = edit;
        doneIcon = done;
        ValueListAdapter.deleteIcon = delete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createScreen();

        // enable Up navigation, which confirms the value
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeActionContentDescription(exitText);
    }

    // Offers the edit action only where the listed values can be deleted
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ValueDataDelegate dataDelegate = ValueListAdapter.dataDelegate;
        if (dataDelegate.valueAtIndexCanBeDeleted(dataDelegate.getValueId())) {
            MenuItem item = menu.add(Menu.NONE, EDIT_ITEM_ID, Menu.NONE, editText);
            item.setIcon(listAdapter.getEditing() ? doneIcon : editIcon);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            confirmValue();
        } else if (item.getItemId() == EDIT_ITEM_ID) {
            listAdapter.setEditing(!listAdapter.getEditing());
            item.setIcon(listAdapter.getEditing() ? doneIcon : editIcon);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the prompt, the value field, the choose text and the list of values to choose from.
     */
    private void createScreen() {
        ValueDataDelegate dataDelegate = ValueListAdapter.dataDelegate;
        int valueId = dataDelegate.getValueId();
        ValueTypeCache valueTypeCache = dataDelegate.getValueTypeCache();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(ValueListAdapter.valueXMargin, ValueListAdapter.valueYMargin,
                ValueListAdapter.valueXMargin, ValueListAdapter.valueYMargin);

        TextView prompt = new TextView(this);
        prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueListAdapter.valueTextSize);
        prompt.setText(valueTypeCache.getDescription(valueId));
        layout.addView(prompt);

        valueField = new EditText(this);
        valueField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueListAdapter.valueTextSize);
        valueField.setSingleLine();
        valueField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        valueField.setText(dataDelegate.getStringValue(valueId));
        valueField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmValue();
                    handled = true;
                }
                return handled;
            }
        });
        layout.addView(valueField);

        TextView chooseText = new TextView(this);
        chooseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueListAdapter.valueTextSize);
        chooseText.setText(valueTypeCache.getChooseText(valueId));
        layout.addView(chooseText);

        // The adapter copies a tapped value into the field
        ListView listView = new ListView(this);
        listAdapter = new ValueListAdapter(this, valueField);
        listView.setAdapter(listAdapter);
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setContentView(layout);
    }

    /**
     * Checks the field against its value type: a whole number in range for integer types, a number
     * in range (a decimal comma allowed) for double types, an IPv4 or IPv6 address where the flag
     * is set. A valid value is stored and the screen closes, otherwise the invalid value text is
     * shown.
     */
    private void confirmValue() {
        ValueDataDelegate dataDelegate = ValueListAdapter.dataDelegate;
        int valueId = dataDelegate.getValueId();
        ValueTypeCache valueTypeCache = dataDelegate.getValueTypeCache();
        String value = valueField.getText().toString();
        boolean valid = true;

        try {
            if (valueTypeCache.getKind(valueId) == ValueTypeCache.Kind.INTEGER) {
                int i = Maths.s2i(value, true);
                valid = i >= valueTypeCache.getMin(valueId) && i <= valueTypeCache.getMax(valueId);
            } else if (valueTypeCache.getKind(valueId) == ValueTypeCache.Kind.DOUBLE) {
                double d = Maths.s2d(value, true);
                valid = d >= valueTypeCache.getMin(valueId) && d <= valueTypeCache.getMax(valueId);
            }
        } catch (Exception e) {
            valid = false;
        }
        if (valid && valueTypeCache.getFlag(valueId)) {
            valid = StringUtils.isIPv4Address(value) || StringUtils.isIPv6Address(value);
        }

        if (valid) {
            dataDelegate.setStringValue(valueId, value);
            finish();
        } else {
            AndroidUtils.getInstance().displayAlertMsg(invalidValueText, true);
        }
    }
}
