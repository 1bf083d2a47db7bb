package com.jalleza.tcpplotter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Main screen. Displays a LonProfile view contained in a layout.
 */
public class DataScreen extends Screen {

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The base Activity setup has to run before getWindow, getResources and setContentView are
    // used later in this method.
    super.onCreate(savedInstanceState);
    
    // Set the app name and request the permissions needed.
    AndroidUtils.getInstance().setAppName("TCPPlotter");
    AndroidUtils.getInstance().requestPermission("android.permission.ACCESS_FINE_LOCATION"); 
    AndroidUtils.getInstance().requestPermission("android.permission.ACCESS_COARSE_LOCATION");
    AndroidUtils.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    AndroidUtils.getInstance().requestPermission("android.permission.READ_EXTERNAL_STORAGE");

    // Get the data model.
    DataModelMgr dataModel = DataModelMgr.getInstance();
    
    // Get the position simulator.
    PositionSimulator positionSimulator = PositionSimulator.getInstance();
    
    // Create the TCP client used to forward received data and hand it to the data screen cache.
    DataScreenCache.getInstance().tcpClientDelegate = new TCPClient(dataModel.getTCPAddress(),
        Maths.s2i(dataModel.getTCPPort(), false));
        
    // For the value screen.
    ValueListAdapter.dataDelegate = dataModel;

    // Start the server to listen for incoming data, if TCP input is on. Pass data through to the
    // data screen cache.
    if (dataModel.getBooleanValue(DataModelMgr.E_DT_TCP)) {
      TCPServer tcpServer = TCPServer.getInstance(Maths.s2i(dataModel.getStringValue(DataModelMgr.E_DT_TCP_LISTEN_PORT), false),
          Maths.s2i(dataModel.getStringValue(DataModelMgr.E_DT_MAX_PKT_LEN), false));
      // TCP data and simulated positions (see positionSimulator.delegate below) both go to the
      // same DataScreenCache singleton, so both take the same parsing and plotting path.
      tcpServer.dataReceivedDelegate = DataScreenCache.getInstance();
    }

    // Register this activity with the network manager.
    NetworkMgr.getInstance(dataModel, false).register(this);
    
    // Register the data model, so that it can be called to perform cleanup before app exited.
    AndroidUtils.getInstance().exitAppDelegate = dataModel;
    
    // Initialise the simulated position. Specify our DataScreenCache singleton as the sink for the
    // simulated readings. Assume current heading is East.
    positionSimulator.setHeading(90.0);
    positionSimulator.setSpeed(Maths.s2d(dataModel.getStringValue(DataModelMgr.E_DT_SIM_SPEED), false));
    positionSimulator.delegate = DataScreenCache.getInstance();
    // The simulator always gets its speed and delegate, but it only starts producing readings when
    // the simulator setting is on.
    if (dataModel.getBooleanValue(DataModelMgr.E_DT_SIM))
      positionSimulator.start();
    
    // Initialise connection UI strings.
    TCPClient.setText(getResources().getString(R.string.log_tcp_write_error));
    TCPServer.setText(getResources().getString(R.string.remove_server),
                      getResources().getString(R.string.remove_connection),
                      getResources().getString(R.string.open_socket), 
                      getResources().getString(R.string.close_socket));
                  
    // Initialise GUI elements of the value screen.
    ValueScreen.setDims(getResources().getDimension(R.dimen.vs_value_text_size),
        getResources().getDimensionPixelSize(R.dimen.vs_value_x_margin),
        getResources().getDimensionPixelSize(R.dimen.vs_value_y_margin),
        getResources().getDimensionPixelSize(R.dimen.vs_list_height));
    ValueScreen.setText(getResources().getString(R.string.edit), 
        getResources().getString(R.string.exit),
        getResources().getString(R.string.invalid_value));
    ValueScreen.setIcons(
         getResources().getDrawable(R.mipmap.ic_action_edit), 
         getResources().getDrawable(R.mipmap.ic_action_done),
         getResources().getDrawable(R.mipmap.ic_action_delete));

    // Initialise the axis text size and margin.
    Axis.setDims(getResources().getDimension(R.dimen.axis_text_size), 
                 getResources().getDimensionPixelSize(R.dimen.axis_margin));

    // Initialise the duration units strings.
    Units.setDurationUnitsText(
         getResources().getString(R.string.seconds),
         getResources().getString(R.string.minutes),
         getResources().getString(R.string.hours),
         getResources().getString(R.string.days),
         getResources().getString(R.string.weeks));
    
    // Create the screen to display the plotted points.
    createScreen();

    // Prevent the screen from going into standby.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /** 
   * Populates the options menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Populates the Action Menu.
    getMenuInflater().inflate(R.menu.menu_data_screen, menu);

    // Returns the base class result, so the menu display follows the Activity default.
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Called when an item on the options menu is selected.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle action bar item clicks here.
    boolean selectedExit = false;
    int id = item.getItemId();
    if (id == R.id.settings) {
      // Display the settings screen.
      Intent settingsIntent = new Intent(this, SettingsScreen.class);
      startActivity(settingsIntent);
      // Settings returns true at once and never reaches the base handler.
      return true;
    }
    else if (id == R.id.clear) {
      // Only the view is cleared here. The cached coordinates are kept, and onStart adds them to
      // the view again through addPlots.
      lonProfileView.clear();
    }
    else if (id == R.id.screenshot) {
      // Get the path for the screenshot save operation.
      String filePath = AndroidUtils.getInstance().getDataFilePath("png");  
      // Save the screenshot to the file.
      if (AndroidUtils.getInstance().saveScreenshot(getWindow().getDecorView().getRootView(), 
        filePath)) {
        AndroidUtils.getInstance().displayAlertMsg(getResources().getString(R.string.screenshot_saved) + " " + filePath, false);
      }
      else {
        // Display an error message.
        AndroidUtils.getInstance().displayAlertMsg(getResources().getString(R.string.screenshot_err), true);
      }
    }
    else if (id == R.id.exit) {
      // The exit path sets selectedExit so that true is returned whatever the base handler would
      // say.
      exitApp();
      finish();
      selectedExit = true;
    }
    
    // Clear and screenshot are also passed on to the base handler, and its result is returned.
    return selectedExit || super.onOptionsItemSelected(item);
  }

  /**
   * Called when the activity is started or resumed after onCreate() or onRestart(). 
   * Called just before the activity becomes visible.
   */
  @Override
  protected void onStart() {

    // Configuration runs before the plots are loaded. When the X scale factor is zero or less, the
    // caches are emptied first, so no old points are loaded.
    super.onStart();

    // Configure the settings that are stored in the data model manager.
    configureDataView();

    // Load the contents of the cache onto the data screen.
    DataScreenCache.getInstance().addPlots(lonProfileView);

    // This runs only after addPlots, so the last point shown comes from the plots loaded from the
    // cache.
    lonProfileView.showLastPoint();
  }

  /**
   * Called when the activity is no longer visible.
   */
  @Override
  protected void onStop() {
    // Save application data values when the activity is backgrounded.
    DataModelMgr dataModel = DataModelMgr.getInstance();
    // The view state is copied into the model before saving, so the saved values include the
    // current view settings.
    dataModel.setViewValues(this);
    dataModel.saveValues();
    
    super.onStop();
  }
  
  /**
   * Configure the data view given the values stored in the data model manager.
   */
  private synchronized void configureDataView() {

    // If neither symbol flag is set, the symbol type stays as it was. The limits type works the
    // same way for its three flags.
    DataModelMgr dataModel = DataModelMgr.getInstance();

    // Set the symbol shape.
    if (dataModel.getBooleanValue(DataModelMgr.E_DT_TRK_SYM_CROSS))
      lonProfileView.setSymbolType(null, GUIUtils.Symbol.CROSS);
    else if (dataModel.getBooleanValue(DataModelMgr.E_DT_TRK_SYM_DOT))
      lonProfileView.setSymbolType(null, GUIUtils.Symbol.DOT);

    // Set the plot limits.
    // If the X scale factor is zero, as after a change of axis type or tag, clear any accumulated
    // data, since it no longer fits the axes.
    double xScaleFactor = Maths.s2d(dataModel.getStringValue(DataModelMgr.E_DT_X_SCALE_FACTOR), false);
    // The view origin and Y scale factor are only read when the X scale factor is positive.
    // Otherwise the previous limits stay, and every cache is emptied but keeps its name.
    if (xScaleFactor > 0)
      lonProfileView.setLimits(Maths.s2d(dataModel.getStringValue(DataModelMgr.E_DT_BLHCX), false), 
                               Maths.s2d(dataModel.getStringValue(DataModelMgr.E_DT_BLHCY), false),
                               xScaleFactor,
                               Maths.s2d(dataModel.getStringValue(DataModelMgr.E_DT_Y_SCALE_FACTOR), false));
    else
      DataScreenCache.getInstance().clear();
    
    // Set which plot to use to auto limit.
    if (dataModel.getBooleanValue(DataModelMgr.E_DT_ALL_VISIBLE))
      lonProfileView.setLimitsType(LonProfileView.LimitsType.ALL_VISIBLE);
    else if (dataModel.getBooleanValue(DataModelMgr.E_DT_FOLLOW_PLOT))
      lonProfileView.setLimitsType(LonProfileView.LimitsType.FOLLOW_PLOT);
    else if (dataModel.getBooleanValue(DataModelMgr.E_DT_STATIC))
      lonProfileView.setLimitsType(LonProfileView.LimitsType.NONE);
    // The plot name is also written by DataScreenCache when plots are added or the first data
    // arrives.
    lonProfileView.setLimitsPlotName(dataModel.getStringValue(DataModelMgr.E_DT_DATA_NAME));

    // Set whether plot names, axes and title must be shown on the view.
    lonProfileView.showDataName(dataModel.getBooleanValue(DataModelMgr.E_DT_SHOW_NAME));
    lonProfileView.showXAxis(dataModel.getBooleanValue(DataModelMgr.E_DT_SHOW_X_AXIS));
    lonProfileView.showYAxis(dataModel.getBooleanValue(DataModelMgr.E_DT_SHOW_Y_AXIS));
    lonProfileView.showTitle(dataModel.getBooleanValue(DataModelMgr.E_DT_SHOW_TITLE));

    // Set the length units.
    lonProfileView.setDistanceUnitType(dataModel.getDistanceUnitType());
  }
  
  /** 
   * Create a screen to display the data plots.
   */
  private void createScreen () {
    
    // Create the main plotting view on a full-screen linear layout.
    LinearLayout layout = new LinearLayout(this);
    // Vertical layout with a black background, holding a single child that fills it.
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.BLACK);
    
    // Create the data view.
    lonProfileView = new LonProfileView(this, true);
    LinearLayout.LayoutParams layoutParams =
                      new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    lonProfileView.setLayoutParams(layoutParams);
    layout.addView(lonProfileView);
    lonProfileView.setText(getResources().getString(R.string.changing_scale), 
                           getResources().getString(R.string.no_data));
    lonProfileView.setDims((int)getResources().getDimension(R.dimen.title_text_size));

    // Activate the view.
    setContentView(layout);
  }
  
  /**
   * Package-private so that DataScreenCache can reach the view. It stays null until createScreen
   * runs, and DataScreenCache checks for that.
   */
  LonProfileView lonProfileView = null;
}
