package com.jalleza.tcpplotter;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. Keeps AndroidUtils pointed at the screen in front (set again on each
 * start, which is how a screen comes back to the front), counts the live screens, and takes the
 * Up arrow back to the parent screen.
 */
public class Screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass code runs, which reads resources through AndroidUtils.
        AndroidUtils.getInstance().setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AndroidUtils.getInstance().setActivity(this);
        AndroidUtils.getInstance().incNumActivities();
    }

    @Override
    protected void onStop() {
        AndroidUtils.getInstance().decNumActivities();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent screen lies under this one, so going back to it is finishing this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void exitApp() {
        AndroidUtils.getInstance().appCleanup();
    }
}
