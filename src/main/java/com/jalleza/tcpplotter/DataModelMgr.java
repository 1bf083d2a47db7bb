package com.jalleza.tcpplotter;

import android.content.res.Resources;

/**
 * This object is responsible for storing various
 *  user configurable values and their settings.
 *  In addition, it is responsible for manipulating
 *  saved values any user just wants to delete.
 *  To allow easy access to settings from different parts of the app,
 *  this is a singleton.
 */
public class DataModelMgr implements SettingsDataDelegate, ValueDataDelegate, NetworkDelegate, ExitAppDelegate {

    // Each value type must have a unique number
    static final int E_DT_NR_OF_TYPES = 41;
    /**
     * Ids 1 to 40 are used directly as array indices, so arrays are sized one larger and slot 0 is
     * unused. Adding an id means raising E_DT_NR_OF_TYPES.
     */
    private static final int E_MAX_NR_OF_SINGLE_KEY_VALUES = 10;
    // If these numbers change, so does E_DT_NR_OF_TYPES above
    static final int E_DT_TCP = 1;
    static final int E_DT_SIM = 2;
    static final int E_DT_TCP_LISTEN_ADDR = 3; // Only for internal use. No GUI value for user to enter
    static final int E_DT_TCP_LISTEN_PORT = 4;
    static final int E_DT_SIM_SPEED = 5;
    static final int E_DT_MAX_PKT_LEN = 6;
    static final int E_DT_DATA_NAME_TAG = 7;
    static final int E_DT_X_TIME = 8;
    static final int E_DT_X_GEOG = 9;
    static final int E_DT_X_GRID = 10;
    static final int E_DT_X_DIST = 11;
    static final int E_DT_X_TIME_TAG = 12;
    static final int E_DT_X_LAT_TAG = 13;
    static final int E_DT_X_LON_TAG = 14;
    static final int E_DT_X_E_TAG = 15;
    static final int E_DT_X_N_TAG = 16;
    static final int E_DT_X_DIST_TAG = 17;
    static final int E_DT_Y_DIST = 18;
    static final int E_DT_Y_TAG = 19;
    static final int E_DT_TRK_SYM_CROSS = 20;
    static final int E_DT_TRK_SYM_DOT = 21;
    static final int E_DT_BLHCX = 22; // To hold the view's bottom-left corner coordinate in plot/view class
    static final int E_DT_BLHCY = 23; //
    static final int E_DT_X_SCALE_FACTOR = 24; // These 2 axis scale factors to hold plot view magnification over sessions
    static final int E_DT_Y_SCALE_FACTOR = 25; //
    static final int E_DT_ALL_VISIBLE = 26;
    static final int E_DT_FOLLOW_PLOT = 27;
    static final int E_DT_STATIC = 28;
    static final int E_DT_DATA_NAME = 29;
    static final int E_DT_MAX_COORD = 30;
    static final int E_DT_SHOW_NAME = 31;
    static final int E_DT_SHOW_X_AXIS = 32;
    static final int E_DT_SHOW_Y_AXIS = 33;
    static final int E_DT_SHOW_TITLE = 34;
    static final int E_DT_METRIC_UNITS = 35;
    static final int E_DT_US_UNITS = 36;
    static final int E_DT_UK_UNITS = 37;
    static final int E_DT_SEND_DATA = 38;
    static final int E_DT_TCP_SEND_ADDR = 39;
    static final int E_DT_TCP_SEND_PORT = 40;

    private static DataModelMgr instance = null;

    private int editedValueId = 0; // This is the value type that the ValueScreen has been called
    // to capture.
    private String[] keys = new String[E_DT_NR_OF_TYPES];
    private String[] keyValues = new String[E_DT_NR_OF_TYPES];
    private boolean[] keyValueChanged = new boolean[E_DT_NR_OF_TYPES]; // To set initially or when changed
    /**
     * Boolean settings are stored as these exact strings. getBooleanValue compares
     * case-sensitively against "YES".
     */
    private String yes = "YES";
    private String no = "NO";
    private KeyValueMgr kvm = null;
    private ValueTypeCache valueTypeCache = null;

    // We either have these tags or have these names
    private String[] dataTags = null;
    private String[] dataNames = null;

    /*
     * When created, first get previous saved values from the KeyValue manager.
     * Then create and populate the 'ValueTypes Cache' object - used in GUI screens
     */
    private DataModelMgr() {
        // Settings and value types are read from the current activity's resources. The first
        // getInstance() call therefore needs an activity set in AndroidUtils.
        this.kvm = new KeyValueMgr(AndroidUtils.getInstance().getAppName(), E_MAX_NR_OF_SINGLE_KEY_VALUES);
        this.loadValues(); // Get initial values saved out by previous session
        // Capacity 14 matches the 14 value types added in loadValueTypes.
        this.valueTypeCache = new ValueTypeCache(14);
       loadValueTypes();
        }

    // Data tags are only set once
    synchronized void setDataTags(String[] dataTags){
        // A later call is ignored once tags are set, while setDataNames always replaces the names.
        if (this.dataTags == null) {this.dataTags = dataTags;}
    }
    synchronized void setDataNames(String[] dataNames){
        this.dataNames = dataNames;
    }

    @Override
    public void setValueId(int valueId) {this.editedValueId = valueId;} // Used by the settings list to save the value type being set

    @Override
    public int getValueId(){return this.editedValueId;} // Used by ValueScreen to find the value type being set

    @Override
    public String getStringValue(int valueId){return this.keyValues[valueId];}
    @Override
    public void setStringValue(int valueId, String newValue){
        if (newValue != null) {
            // A null value or an unchanged value does nothing, so the setting is not marked for
            // saving and no side effect is triggered.
            if (this.keyValues[valueId] == null || this.keyValues[valueId].compareTo(newValue) != 0) {
                // Only act when the value actually changes
                if (valueId == E_DT_TCP_LISTEN_ADDR || valueId == E_DT_TCP_LISTEN_PORT){
                    // This runs before the new value is stored, so it reads the old port and
                    // removes the server on that port before a new one can be created.
                    TCPServer.deleteInstance(Maths.s2i(this.getStringValue(E_DT_TCP_LISTEN_PORT), false));
                }
                this.keyValues[valueId] = newValue;
                this.keyValueChanged[valueId] = true;
                if (valueId == E_DT_TCP_LISTEN_ADDR || valueId == E_DT_TCP_LISTEN_PORT) {
                    // The server is only recreated while TCP input is on and some network
                    // connection exists.
                    if (this.getBooleanValue(E_DT_TCP) && NetworkMgr.getInstance(this, false).connectionType !=
                            NetworkMgr.eNetworkConType.E_NCT_NONE){
                        TCPServer.getInstance(Maths.s2i(this.getStringValue(E_DT_TCP_LISTEN_PORT), false),
                                Maths.s2i(this.getStringValue(E_DT_MAX_PKT_LEN), false)).dataReceivedDelegate = DataScreenCache.getInstance();
                    }
                } else if ((valueId == E_DT_TCP_SEND_ADDR || valueId == E_DT_TCP_SEND_PORT)
                        && this.getBooleanValue(DataModelMgr.E_DT_SEND_DATA)){
                        // Point the client at the new address and port
                    DataScreenCache dsc = DataScreenCache.getInstance();
                    if (dsc.tcpClientDelegate != null){
                        dsc.tcpClientDelegate.setAddressAndPort(
                                this.getStringValue(DataModelMgr.E_DT_TCP_SEND_ADDR),
                                Maths.s2i(this.getStringValue(DataModelMgr.E_DT_TCP_SEND_PORT), false),
                                true);
                    }

                        } else if (valueId == E_DT_SIM_SPEED) {
                    PositionSimulator.getInstance().setSpeed(Maths.s2d(this.getStringValue(valueId), false));
                } else if (valueId == E_DT_X_TIME_TAG ||
                        valueId == E_DT_X_LAT_TAG ||
                        valueId == E_DT_X_LON_TAG ||
                        valueId == E_DT_X_E_TAG ||
                        valueId == E_DT_X_N_TAG ||
                        valueId == E_DT_X_DIST_TAG ||
                        valueId == E_DT_Y_TAG) {
                    // If an axis tag changes, the plot scale factor must be reset
                    // To avoid confusion
                    this.setStringValue(E_DT_X_SCALE_FACTOR, Maths.d2s(0.0));
                }
            }
        }
    }

    @Override
    public boolean getBooleanValue(int valueId){return this.keyValues[valueId].compareTo(this.yes) == 0;}
    @Override
    public void setBooleanValue(int valueId, boolean bValue){
        // Unlike setStringValue, this always marks the value changed and runs the side effects,
        // even if the value is the same.
        this.keyValues[valueId] = bValue ? this.yes : this.no;
        this.keyValueChanged[valueId] = true; // To set initially or when changed
        if (valueId == E_DT_TCP) {
            if (this.getBooleanValue(valueId)){
                TCPServer.getInstance(Maths.s2i(this.getStringValue(E_DT_TCP_LISTEN_PORT), false),
                        Maths.s2i(this.getStringValue(E_DT_MAX_PKT_LEN), false)).dataReceivedDelegate = DataScreenCache.getInstance();
            } else {
                TCPServer.deleteInstance(Maths.s2i(this.getStringValue(E_DT_TCP_LISTEN_PORT), false));
            }
        } else  if (valueId == E_DT_SIM) {
            if (this.getBooleanValue(valueId)){
                PositionSimulator.getInstance().start();
            } else {
                PositionSimulator.getInstance().stop();
            }
        } else if (valueId == E_DT_X_TIME || valueId == E_DT_X_GEOG || valueId == E_DT_X_GRID || valueId == E_DT_X_DIST || valueId == E_DT_Y_DIST) {
            // If an axis type changes, the plot scale factor must be reset
            // To avoid confusion
            this.setStringValue(E_DT_X_SCALE_FACTOR, Maths.d2s(0.0));
        }
    }

    // Utility function to search the settings and return the units metric, US or UK
    public synchronized Units.DistanceUnit getDistanceUnitType(){
        Units.DistanceUnit distanceUnit = Units.DistanceUnit.NONE;
        // The first true flag wins in the order metric, US, UK. NONE is returned only if none is
        // set.
        if (this.getBooleanValue(DataModelMgr.E_DT_METRIC_UNITS)){distanceUnit = Units.DistanceUnit.METRIC;}
        else if (this.getBooleanValue(DataModelMgr.E_DT_US_UNITS)){distanceUnit = Units.DistanceUnit.USA;}
        else if (this.getBooleanValue(DataModelMgr.E_DT_UK_UNITS)){distanceUnit = Units.DistanceUnit.UK;}
        return distanceUnit;
    }

    public synchronized boolean getLogDataToFile(){
        return false;
    }

    //  Utility functions to retrieve the TCP client parameters from the settings
    public synchronized boolean getTCPSendData(){
        return this.getBooleanValue(DataModelMgr.E_DT_SEND_DATA);
    }
    public synchronized String getTCPAddress(){
        return this.getStringValue(DataModelMgr.E_DT_TCP_SEND_ADDR);
    }
    public synchronized String getTCPPort(){
        return this.getStringValue(DataModelMgr.E_DT_TCP_SEND_PORT);
    }

    @Override
    public synchronized int getNumberOfValues(int valueId){
        int numValues;
        // Once tags or names are supplied, they replace the saved history as the list offered for
        // that id.
        if (this.dataTags != null && this.valueIsDataTag(valueId)) {
            numValues = this.dataTags.length;
        } else if (this.dataNames != null && valueId == DataModelMgr.E_DT_DATA_NAME){
            numValues = this.dataNames.length;
        } else {
            numValues = this.kvm.getNumberOfValues(this.keys[valueId]);
        }
        return numValues;
    }

    @Override
    public synchronized String getValueAtIndex(int valueId, int valueIndex){
        String value = null;
        if (this.dataTags != null && this.valueIsDataTag(valueId)) {
            if (valueIndex < this.dataTags.length) {
                value = this.dataTags[valueIndex];
            }
        } else if (this.dataNames != null && valueId == DataModelMgr.E_DT_DATA_NAME) {
            if (valueIndex < this.dataNames.length){
                value = this.dataNames[valueIndex];
            }
        } else {
            value = this.kvm.getValueForKeyAtIndex(
                    this.keys[valueId], valueIndex);
        }
        return value;
    }

    // A value can be deleted, only if tags or names are not in use for it
    @Override
    public boolean valueAtIndexCanBeDeleted(int valueId){
        // Lists supplied through setDataTags or setDataNames cannot be edited. Only saved history
        // entries can be deleted.
        boolean canBeDeleted = true;
        if (this.dataTags != null && this.valueIsDataTag(valueId)) {
            canBeDeleted = false;
        } else if (this.dataNames != null && valueId == DataModelMgr.E_DT_DATA_NAME){
            canBeDeleted = false;
        }
        return canBeDeleted;
    }
    @Override
    public synchronized boolean deleteValueAtIndex(int valueId, int valueIndex){
        boolean valueDeleted = false;
        if (this.valueAtIndexCanBeDeleted(valueId)) {
            valueDeleted = this.kvm.delValueForKeyAtIndex(this.keys[valueId], valueIndex);
        }
        return valueDeleted;
    }

    @Override
    public ValueTypeCache getValueTypeCache(){return this.valueTypeCache;}
    // Internal function to manage loading a previous setting
    // into the program main 'cache' where values may be otherwise quickly accessed
    private void loadValue(int valueId, String key, String defaultValue){
        // Load previous value from KeyValueMgr and either store it or set the default in the cache
        String mostRecentValueForKey = this.kvm.getMostRecentValueForKey(key);
        this.keys[valueId] = key;
        // A value just loaded or defaulted is not pending, so saveValues skips it until it
        // changes.
        this.keyValueChanged[valueId] = false;
        if (mostRecentValueForKey == null) {
            this.keyValues[valueId] = defaultValue;
            // Create a first new value.
            this.kvm.setValueForKey(key, defaultValue, 0, false);
        } else {
            this.keyValues[valueId] = mostRecentValueForKey;
        }
    }

    // The ValueTypeCache holds the descriptions used when capturing user values
    private synchronized void loadValueTypes(){
        Resources res = AndroidUtils.getInstance().getActivity().getResources();
        String chooseValue = res.getString(R.string.choose_value);
        // Ranges: ports 0 to 65535, simulator speed 0 to 1000, maximum points 1 to 1000.
        this.valueTypeCache.addIntegerValueType(E_DT_TCP_LISTEN_PORT, res.getString(R.string.enter_tcp_port), chooseValue, false, 0, 65535);
        this.valueTypeCache.addDoubleValueType(E_DT_SIM_SPEED, res.getString(R.string.enter_sim_speed), chooseValue, false, 0.0, 1000.0);
        this.valueTypeCache.addStringValueType(E_DT_DATA_NAME_TAG, res.getString(R.string.enter_data_name_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_X_TIME_TAG, res.getString(R.string.enter_time_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_X_LAT_TAG, res.getString(R.string.enter_lat_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_X_LON_TAG, res.getString(R.string.enter_lon_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_X_E_TAG, res.getString(R.string.enter_e_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_X_N_TAG, res.getString(R.string.enter_n_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_X_DIST_TAG, res.getString(R.string.enter_dist_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_Y_TAG, res.getString(R.string.enter_y_tag), chooseValue, false);
        this.valueTypeCache.addStringValueType(E_DT_DATA_NAME, res.getString(R.string.enter_data_name), chooseValue, false);
        this.valueTypeCache.addIntegerValueType(E_DT_MAX_COORD, res.getString(R.string.enter_max_points), chooseValue, false, 1, 1000);

        this.valueTypeCache.addStringValueType(E_DT_TCP_SEND_ADDR, res.getString(R.string.enter_tcp_addr), chooseValue, true);
        this.valueTypeCache.addIntegerValueType(E_DT_TCP_SEND_PORT, res.getString(R.string.enter_tcp_port), chooseValue, false, 0, 65535);
    }

    /*
     * Load the previous settings, or set defaults if not previously entered manually
     *
     */
    private synchronized void loadValues() {
        // Set the TCP Listen Address a bit differently before loading the rest
        this.keys[E_DT_TCP_LISTEN_ADDR] = null; // This one gets no key, it's never saved
        // The listen address is filled from the network state, not from saved settings, and starts
        // as the "none" resource text.
        this.keyValueChanged[E_DT_TCP_LISTEN_ADDR] = false; // To set initially or when changed
        this.keyValues[E_DT_TCP_LISTEN_ADDR] = AndroidUtils.getInstance().getActivity().getResources().getString(R.string.none);
        this.loadValue(E_DT_TCP, "TCPI", this.yes);
        this.loadValue(E_DT_SIM, "SIMI", this.no);
        this.loadValue(E_DT_TCP_LISTEN_PORT, "TCLP", "8093");
        this.loadValue(E_DT_SIM_SPEED, "SIMS", "1.0");
        this.loadValue(E_DT_MAX_PKT_LEN, "MPKL", "10000");
        this.loadValue(E_DT_DATA_NAME_TAG, "DANT", "");
        this.loadValue(E_DT_X_TIME, "XTIM", this.yes);
        this.loadValue(E_DT_X_GEOG, "XGEO", this.no);
        this.loadValue(E_DT_X_GRID, "XGRI", this.no);
        this.loadValue(E_DT_X_DIST, "XDST", this.no);
        this.loadValue(E_DT_X_TIME_TAG, "XTTG", "");
        this.loadValue(E_DT_X_LAT_TAG, "XLTG", "");
        this.loadValue(E_DT_X_LON_TAG, "XGTG", "");
        this.loadValue(E_DT_X_E_TAG, "XETG", "");
        this.loadValue(E_DT_X_N_TAG, "XNTG", "");
        this.loadValue(E_DT_X_DIST_TAG, "XDTG", "");
        this.loadValue(E_DT_Y_DIST, "YDST", this.no);
        this.loadValue(E_DT_Y_TAG, "YTAG", "");
        // Track symbol settings
        this.loadValue(E_DT_TRK_SYM_CROSS, "TSCR", this.yes);
        this.loadValue(E_DT_TRK_SYM_DOT, "TSDT", this.no);
        // And the current plot/screen values of the bottom-left corner coordinate
        this.loadValue(E_DT_BLHCX, "BLHX", "0.0");
        this.loadValue(E_DT_BLHCY, "BLHY", "0.0");
        // And the current plot/screen values of axis scale factors
        this.loadValue(E_DT_X_SCALE_FACTOR, "XSCF", "0.0");
        this.loadValue(E_DT_Y_SCALE_FACTOR, "YSCF", "0.0");
        this.loadValue(E_DT_ALL_VISIBLE, "ALLV", this.yes);
        this.loadValue(E_DT_FOLLOW_PLOT, "FOPL", this.no);
        this.loadValue(E_DT_STATIC, "FONO", this.no);
        // And the latest dataName
        this.loadValue(E_DT_DATA_NAME, "DANM", "");
        this.loadValue(E_DT_MAX_COORD, "MAXC", "250");
        this.loadValue(E_DT_SHOW_NAME, "SHNM", this.yes);
        this.loadValue(E_DT_SHOW_X_AXIS, "SHXA", this.yes);
        this.loadValue(E_DT_SHOW_Y_AXIS, "SHYA", this.yes);
        this.loadValue(E_DT_SHOW_TITLE, "SHTI", this.yes);
        this.loadValue(E_DT_METRIC_UNITS, "MEUN", this.yes);
        this.loadValue(E_DT_US_UNITS, "USUN", this.no);
        this.loadValue(E_DT_UK_UNITS, "UKUN", this.no);
        this.loadValue(E_DT_SEND_DATA, "SNDD", this.no);
        this.loadValue(E_DT_TCP_SEND_ADDR, "TCSA", "192.168.1.1");
        this.loadValue(E_DT_TCP_SEND_PORT, "TCSP", "8093");
    }

    // Saves any changed values into the KeyValueMgr
    synchronized void saveValues() {
        // Starts at 1 because id 0 is never used. Each changed value is written back and its flag
        // cleared, so a second call with no changes writes nothing. A value with no key, the
        // listen address, is never saved.
        for (int i = 1; i < E_DT_NR_OF_TYPES; i++){
            if (this.keyValueChanged[i] && this.keys[i] != null) {
                this.kvm.setValueForKey(this.keys[i], this.keyValues[i],
                            1,
                            this.kvm.valueExists(this.keys[i], this.keyValues[i]));
                this.keyValueChanged[i] = false;
            }
        }
    }

    // Stores the current plot view bottom-left corner and scale factors
    void setViewValues(DataScreen dataScreen){
        // Every link from screen to view corner is checked, because the view may not be built yet.
        // Values go through setStringValue, so unchanged ones are not marked for saving.
        if (dataScreen != null && dataScreen.lonProfileView != null
                && dataScreen.lonProfileView.vblhc != null) {
            this.setStringValue(E_DT_BLHCX, Maths.d2s(dataScreen.lonProfileView.vblhc.x));
            this.setStringValue(E_DT_BLHCY, Maths.d2s(dataScreen.lonProfileView.vblhc.y));
            this.setStringValue(E_DT_X_SCALE_FACTOR, Maths.d2s(dataScreen.lonProfileView.x2pixsf));
            this.setStringValue(E_DT_Y_SCALE_FACTOR, Maths.d2s(dataScreen.lonProfileView.y2pixsf));
        }
    }

    static synchronized DataModelMgr getInstance(){
        // Lazily created on first use. The method is synchronized so concurrent first calls build
        // only one instance.
        if (instance == null) {instance = new DataModelMgr();}
        return instance;
    }

    @Override
    public synchronized void onConnectionNotification(){
        NetworkMgr nmgr = NetworkMgr.getInstance(this, false);
        // A null or empty address falls back to the "none" text. Either way, a changed address
        // goes through setStringValue, which restarts the TCP server.
        if (nmgr.IPAddress != null && nmgr.IPAddress.length() != 0){
            this.setStringValue(E_DT_TCP_LISTEN_ADDR, nmgr.IPAddress);
        } else {
            this.setStringValue(E_DT_TCP_LISTEN_ADDR, AndroidUtils.getInstance().getActivity().getResources().getString(R.string.none));
        }
    }

    @Override
    public synchronized void appCleanup(){
        DataScreenCache dsc = DataScreenCache.getInstance();
        // Simulator, network listener, server and client are shut down first. The view values are
        // captured next, and saveValues runs last so those view values are included.
        PositionSimulator.getInstance().stop();
        NetworkMgr.getInstance(this, false).unregister(AndroidUtils.getInstance().getActivity());
        TCPServer.deleteInstance(Maths.s2i(this.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), false));
        if (dsc.tcpClientDelegate != null) {
            dsc.tcpClientDelegate.close();
        }

        // If we were using the Data Screen at time of exit, save its view values too
        if (AndroidUtils.getInstance().getActivity() instanceof DataScreen){
            this.setViewValues((DataScreen) AndroidUtils.getInstance().getActivity());
        }
        this.saveValues();
    }

    private boolean valueIsDataTag(int valueId){
        return (valueId == E_DT_DATA_NAME_TAG ||
                valueId == E_DT_X_TIME_TAG ||
                valueId == E_DT_X_LAT_TAG ||
                valueId == E_DT_X_LON_TAG ||
                valueId == E_DT_X_E_TAG ||
                valueId == E_DT_X_N_TAG ||
                valueId == E_DT_X_DIST_TAG ||
                valueId == E_DT_Y_TAG);
    }
}
