/*
 * Holds one shared helper, reached through getInstance, that keeps the current Activity and uses
 * it for permissions, localised strings, toasts, keyboard hiding, data-file paths, screen
 * measurements and screenshots. setActivity should be called before the helpers are used, since
 * most of them check activity for null and return a default or do nothing without it. Optional
 * delegates are told when the activity changes, when cleanup is requested and when the count of
 * live activities moves between zero and one. Cached display metrics are dropped whenever the
 * activity is replaced, so the next conversion reads the new activity's values.
 */
package com.jalleza.tcpplotter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidUtils {

    /**
     * Created on the first call to getInstance and returned on every later call.
     */
    static AndroidUtils singleInstance = null;

    String appName = null;

    /**
     * Optional listeners; each is checked for null before use, so leaving one unset just skips its
     * callback.
     */
    SetActivityDelegate setActivityDelegate = null;
    ExitAppDelegate exitAppDelegate = null;
    AppStateDelegate appStateDelegate = null;

    private Activity activity = null;
    /**
     * Count kept by incNumActivities and decNumActivities; its crossings of zero drive appResume
     * and appSuspend.
     */
    private int numActivities = 0;
    private Class<?> parentActivityClass = null;
    /**
     * Display metrics cached by pixelsToMm and mmToPixels; setActivity clears it so the new
     * activity's metrics are read on next use.
     */
    private DisplayMetrics dm = null;

    void setAppName(String name) { appName = name; }
    String getAppName() { return appName; }

    synchronized void setActivity(final Activity activity) {
        this.activity = activity;
        dm = null;
        // The delegate is called after the field is set, so a call back into getActivity from it
        // sees the new activity.
        if (setActivityDelegate != null) setActivityDelegate.setActivity(activity);
    }
    synchronized Activity getActivity() { return activity; }

    synchronized void setParentActivityClass(final Class<?> cls) {
        parentActivityClass = cls;
    }
    synchronized Class<?> getParentActivityClass() { return parentActivityClass; }

    /**
     * Asks only when the permission is not yet granted, and does nothing without an activity;
     * request code 1 is used for every permission, so results for different permissions arrive
     * under the same code.
     */
    void requestPermission(final String permission) {
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        1);
            }
        }
    }

    /**
     * False both when no activity is set and when the permission is not granted.
     */
    boolean hasPermission(final String permission) {
        return
                activity != null &&
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    boolean onUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    // Get localised string for given resource.

    String translateString(final String str) {

        String res = null;

        if (str != null && activity != null) {
            try {
                // Builds a resource name from the text: lower case, with spaces, hyphens and
                // slashes turned to underscores and '&' to 'n', so "Save Data" looks up string
                // resource "save_data". If no resource matches (id 0) or a lookup throws, the
                // original text is returned unchanged.
                String id = str.toLowerCase().replace(' ', '_').replace('-', '_').replace('/', '_').replace('&', 'n');
                int resID = activity.getResources().getIdentifier(id, "string", activity.getPackageName());
                if (resID != 0) res = activity.getString(resID);
            }
            catch (Exception e) { }
        }

        return (res != null)? res : str;

    }

    // Check if UI is running left to right.

    boolean UIisLTR() {
        // Judged from the default locale, not from any view's own layout direction.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_LTR;
    }

    // Enable or disable button, also changing its text colour to match.

    protected void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        // Fixed colours, so any text colour set by a theme or layout is replaced on every call.
        button.setTextColor(enabled? Color.BLACK : Color.GRAY);
    }

    protected void hideKeyboard() {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            // Only a focused view supplies the window token the input method needs; with nothing
            // focused the keyboard is left as it is.
            if (view != null) {
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // Post message to user.

    protected synchronized void displayAlertMsg(final int resid, final boolean shortDuration) {
        // Toasts are shown directly on the UI thread and posted through runOnUiThread from any
        // other thread. The posted runnable reads the activity field when it runs, not when it is
        // posted.
        if (activity != null) {
            if (shortDuration) {
                if (onUIThread()) {
                    Toast.makeText(activity, resid, Toast.LENGTH_SHORT).show();
                }
                else {
                    activity.runOnUiThread
                            (
                                    new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity, resid, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                }
            } else {
                if (onUIThread()) {
                    Toast.makeText(activity, resid, Toast.LENGTH_LONG).show();
                }
                else {
                    activity.runOnUiThread
                            (
                                    new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity, resid, Toast.LENGTH_LONG).show();
                                        }
                                    }
                            );
                }
            }
        }
    }

    /**
     * Same threading as the resource-id version, but the text first passes through
     * translateString, so a matching string resource replaces it; a null message shows nothing.
     */
    synchronized void displayAlertMsg(final String message, final boolean shortDuration) {
        if (activity != null && message != null) {
            // Text is translated first. Each posted runnable keeps its own copy.
            final String msg = translateString(message);
            if (shortDuration) {
                if (onUIThread()) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                else {
                   activity.runOnUiThread
                   (
                        new Runnable() {
                         public void run() { Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show(); }
                        }
                   );
                }
            } else {
                if (onUIThread()) {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
                else {
                    activity.runOnUiThread
                    (
                        new Runnable() {
                         public void run() { Toast.makeText(activity, msg, Toast.LENGTH_LONG).show(); }
                        }
                    );
                }
            }
        }
    }

    /**
     * Prefers the app-specific external "data" directory, creating it if needed; otherwise tries
     * the same path built by hand under the external storage root. Returns null when neither
     * exists nor can be made, including when no activity is set.
     */
    File getDataDir() {
        File dataDir = null;
        File extFilesDir = null;

        try {
            extFilesDir = activity.getExternalFilesDir("data");
            // getExternalFilesDir returns null when external storage is unavailable; the resulting
            // exception is caught and treated as no directory, which moves on to the fallback
            // path.
            if (!extFilesDir.exists() && !extFilesDir.mkdirs()) extFilesDir = null;
        }
        catch (Exception e) { extFilesDir = null; }

        if (extFilesDir != null) {
            dataDir = extFilesDir;
        }

        else {
            try {
                extFilesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/data/" + activity.getPackageName() + "/data");
                if (extFilesDir.exists() || extFilesDir.mkdirs()) dataDir = extFilesDir;
            }
            catch (Exception e) { }
        }

        return dataDir;
    }

    // Get path for data file with given extension and timestamp name.

    String getDataFilePath(String extension) {
        // The name is the current local time as fourteen digits, year to second, so two calls
        // within the same second give the same path. Extensions "csv" and ".csv" both end the name
        // in ".csv"; a null or empty extension adds nothing.
        SimpleDateFormat dateformat = new SimpleDateFormat();
        dateformat.applyPattern("yyyyMMddHHmmss");
        StringBuffer fname = new StringBuffer(dateformat.format(new Date()));
        if (extension != null && !extension.isEmpty()) {
            if (extension.charAt(0) != '.') fname.append('.');
            fname.append(extension);
        }
        // If getDataDir returns null, File uses the name alone, so the path resolves against the
        // process working directory.
        return new File(getDataDir(), fname.toString()).getAbsolutePath();
    }

    String getDataDirPath(String dirName) {
        File dataDir = null;
        // Null dirName gives null; the directory itself is not created here.
        if (dirName != null) dataDir = new File(getDataDir(), dirName);
        return (dataDir != null)? dataDir.getAbsolutePath() : null;
    }

    /**
     * Zero without an activity; reads the default display's current metrics rather than the cached
     * dm.
     */
    synchronized int getScreenWidthInPixels() {
        int width = 0;
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }
        return width;
    }

    public float pixelsToMm (float pixels) {
        float mm = 0;
        if (activity != null) {
            if (dm == null) dm = activity.getResources().getDisplayMetrics();
            // Divides by the pixel size of one millimetre: with an xdpi of 160, one mm is 160 /
            // 25.4 ≈ 6.3 px, so 63 px gives about 10 mm. Returns 0 without an activity.
            mm = pixels / TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM,
                    1,
                    dm);
        }
        return mm;
    }

    public float mmToPixels (float mm) {
        float pixels = 0;
        if (activity != null) {
            if (dm == null) dm = activity.getResources().getDisplayMetrics();
            // Inverse of pixelsToMm using the same cached metrics; 0 without an activity.
            pixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM,
                    mm,
                    dm);
        }
        return pixels;
    }

    // Save a screenshot.

    boolean saveScreenshot (View v, String path) {
        // Returns false for a null view or when any step throws, such as an unavailable drawing
        // cache or an unwritable path.
        boolean success = true;
        if (v != null) {
            try {
                v.setDrawingCacheEnabled(true);
                // The cached bitmap is copied before caching is turned off, so the saved image
                // keeps its pixels after the view's cache goes away.
                Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                v.setDrawingCacheEnabled(false);
                File file = new File(path);
                FileOutputStream f = new FileOutputStream(file);
                // PNG is lossless, so the quality value 0 does not reduce image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, f);
                f.flush();
                f.close();
                if (activity != null) {
                    // Registers the file with the media scanner so gallery apps can list it;
                    // skipped without an activity, though the file is still written.
                    MediaScannerConnection.scanFile(activity, new String[] {file.toString()}, null, null);
                }
            } catch (Exception e) { success = false;}
        }
        else {
            success = false;
        }
        return success;
    }

    protected static synchronized AndroidUtils getInstance() {
        if (singleInstance == null) singleInstance = new AndroidUtils();
        return singleInstance;
    }

    void appCleanup() {
        if (exitAppDelegate != null) exitAppDelegate.appCleanup();
    }

    void incNumActivities() {
        // The first activity to register (count going from 0 to 1) triggers appResume.
        if (numActivities == 0 && appStateDelegate != null) appStateDelegate.appResume();
        ++numActivities;
    }

    void decNumActivities() {
        // Decrements before testing, so appSuspend fires when the last activity leaves; each call
        // must pair with an earlier incNumActivities for the zero test to line up.
        if (--numActivities == 0 && appStateDelegate != null) appStateDelegate.appSuspend();
    }

}
