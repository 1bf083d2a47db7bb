package com.jalleza.tcpplotter;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This object is responsible for data conversion and storing of the two-dimensional coordinates.
 * It receives the incoming data and processes it into real-world local grid coordinates.
 * 
 * This object is also responsible for adding multiple plots.
 */
public class DataScreenCache implements TCPServerDelegate, PositionInputDelegate {

  /**
   * Add a plot to the plotter for a given plot name, using the data-point cache of that name.
   * Do nothing if the view or the plot name is null.
   * @param lonProfileView View to add the plot to.
   * @param plotName Name of plot to add.
   */
  private void addPlot(LonProfileView lonProfileView, String plotName) {
    
    // Null guard.
    if (lonProfileView == null || plotName == null)
      return;
    
    // Add the view of the plot identified by the name and containing the data points from the 
    // corresponding plot in the data-point cache.
    DataModelMgr dataModel = DataModelMgr.getInstance();
    // Defaults to CROSS and uses DOT only when the dot flag is set. The cross flag is not consulted
    // here.
    GUIUtils.Symbol symbol = GUIUtils.Symbol.CROSS;
    if (dataModel.getBooleanValue(DataModelMgr.E_DT_TRK_SYM_DOT))
      symbol = GUIUtils.Symbol.DOT;
    
    // The colour comes from the current rotation index, and the points come from the cache of the
    // same name.
    lonProfileView.addPlot(plotName, symbol, 16, 
                           plotColours[plotColourIndex], getCoordCache(plotName));

    // Store the name of the plot used for limits.
    dataModel.setStringValue(DataModelMgr.E_DT_DATA_NAME, lonProfileView.getLimitsPlotName());
    
    // Check if we have to wrap back to first colour again.
    plotColourIndex++;
    // The colours rotate: with six colours, the seventh plot uses green again.
    if (plotColourIndex >= plotColours.length)
      plotColourIndex = 0;
  }
  
  /**
   * Add all plots.
   */
  synchronized void addPlots(LonProfileView lonProfileView) {

    // HashMap iteration order is not defined, so a given plot name may get a different colour each
    // time the plots are reloaded. The index restarts at zero on each reload.
    Set<String> keySet = caches.keySet();
    plotColourIndex = 0;
    for (String name : keySet)
      addPlot(lonProfileView, name);
  }

  /**
   * Clear all point caches.
   */
  synchronized void clear() {
    // Empties the points in each cache but keeps every plot name in the map.
    for (Map.Entry<String, CoordinateCache> entry : caches.entrySet()) {
      entry.getValue().clear();
    }
  }

  /**
   * Returns a singleton class instance.
   * @return Instance of the class to perform intermediate collection and processing of data points. 
   */
  static synchronized DataScreenCache getInstance() {
   
    // Lazy creation under the class lock, so only one instance is ever built.
    if (instance == null) {
      instance = new DataScreenCache();
    }
    return instance;  
  }
  
  /**
   * Handle a textual data string received from a TCP client. Add the data to the plot.
   * @param textData Textual data string received from TCP client.
   */
  private synchronized void handleTextDataReceived(String textData) {
    
    // An empty string is neither plotted nor forwarded to the TCP client.
    if (textData.length() <= 0)
      return;

    // Get the current data settings from the DataModelMgr.
    DataModelMgr dataModel = DataModelMgr.getInstance();
    // Used as the plot name when the data carries no name field.
    String name = "Default";

    // Only the first of the duration, longitude/latitude, easting/northing and distance flags that
    // is set decides the X field.
    boolean usingDuration = dataModel.getBooleanValue(DataModelMgr.E_DT_X_TIME);
    boolean usingLonLat = dataModel.getBooleanValue(DataModelMgr.E_DT_X_GEOG);             
    boolean usingEastNorth = dataModel.getBooleanValue(DataModelMgr.E_DT_X_GRID);        
    boolean usingDistance = dataModel.getBooleanValue(DataModelMgr.E_DT_X_DIST);                        
    GUIUtils.DataType xDataType = GUIUtils.DataType.DISTANCE_M;
    GUIUtils.DataType yDataType = GUIUtils.DataType.NUMERIC;
    
    // Only plot distance along Y-axis if requested.
    if (dataModel.getBooleanValue(DataModelMgr.E_DT_Y_DIST))      
      yDataType = GUIUtils.DataType.DISTANCE_M;

    // Handle XML or JSON fields.
    LinkedList<String> keyList = null;
    LinkedList<String> valList = null;
    // Only XML and JSON give key and value arrays. Any other format leaves vals null, so nothing
    // is plotted, but the text is still forwarded to the TCP client.
    TextFileFormat.FileFormat fileType = TextFileFormat.getFileType(textData);
    boolean keysValid = false;
    String[] keys = null;
    String[] vals = null;
    if (fileType == TextFileFormat.FileFormat.XML) {
      
      // Separate the XML tags and fields from the input data string.
      keyList = XMLUtils.getTagStringList(textData);
      valList = XMLUtils.getValueStringList(textData);
      // Keys and values must pair up one to one. Otherwise no arrays are built and nothing is
      // plotted.
      keysValid = (keyList != null && valList != null && (keyList.size() == valList.size()));
      
      // Get an array of key and val strings from the linked lists.
      if (keysValid) {
        keys = keyList.toArray(new String[keyList.size()]);
        vals = valList.toArray(new String[valList.size()]);
      }
    }
    else if (fileType == TextFileFormat.FileFormat.JSON) {
      
      // Separate the JSON tags and fields from the input data string.
      keyList = JSONUtils.getTagStringList(textData);
      valList = JSONUtils.getValueStringList(textData);
      keysValid = (keyList != null && valList != null && (keyList.size() == valList.size()));
      
      // Get an array of key and val strings from the linked lists.
      if (keysValid) {
        keys = keyList.toArray(new String[keyList.size()]);
        vals = valList.toArray(new String[valList.size()]);
      }
    }
    
    // Attempt to determine the index of the plot name, x and y axis values from the data.
    int nameIndex = -1;
    int xValIndex = -1;
    int yValIndex = -1;   
    int altitudeIndex = -1;
    if (vals != null) {
      nameIndex = getIndex(keys, DataModelMgr.E_DT_DATA_NAME_TAG, keysValid ? "name" : null);
      // Duration mode needs no Y field. The X value is plotted as seconds.
      if (usingDuration) {           
        xValIndex = getIndex(keys, DataModelMgr.E_DT_X_TIME_TAG, keysValid ? "time" : null);
        yValIndex = -1;
        xDataType = GUIUtils.DataType.DURATION_SEC;
      }
      else if (usingLonLat) {           
        xValIndex = getIndex(keys, DataModelMgr.E_DT_X_LON_TAG, keysValid ? "longitude" : null);
        yValIndex = getIndex(keys, DataModelMgr.E_DT_X_LAT_TAG, keysValid ? "latitude" : null);
      }
      else if (usingEastNorth) {           
        xValIndex = getIndex(keys, DataModelMgr.E_DT_X_E_TAG, keysValid ? "easting" : null);
        yValIndex = getIndex(keys, DataModelMgr.E_DT_X_N_TAG, keysValid ? "northing" : null);
      }
      else if (usingDistance) {           
        xValIndex = getIndex(keys, DataModelMgr.E_DT_X_DIST_TAG, keysValid ? "distance" : null);
      }
      altitudeIndex = getIndex(keys, DataModelMgr.E_DT_Y_TAG, keysValid ? "altitude" : null);
    }
          
    // If we determined the indices, validate them.
    if (xValIndex != -1 && altitudeIndex != -1 && 
        xValIndex < vals.length && altitudeIndex < vals.length) {
      
      try {
        // Get the plot name.
        if (nameIndex != -1 && (nameIndex < vals.length))
          name = vals[nameIndex];
        
        // Create a coordinate cache for the plot name if one doesn't already exist. 
        CoordinateCache cache = getCoordCache(name);
        // newCache marks the first point of a new plot, so the plot is added to the view only
        // once.
        boolean newCache = false;
        if (cache == null) {
          cache = addCoordCache(name);
          newCache = true;
        }      
  
        // Get the X value and its axis label corresponding to the data tags.
        double xValue = 0.0;
        String xLabel = null;
        if (usingLonLat) {
          // Longitude/latitude and easting/northing modes also need a Y field. Without one, X
          // stays 0.0 and xLabel stays null.
          if (yValIndex != -1 && (yValIndex < vals.length) && cache != null) {
            double lon = Geodetic.s2lon(vals[xValIndex], true);
            Coordinate coord = Geodetic.geogToUTM(Geodetic.s2lat(vals[yValIndex], true), lon);
            
            // Fix the start UTM as the origin and use the range from it for subsequent values.
            if (cache.getNumCoordinates() == 0)
              cache.setOrigin(new Coordinate(coord.x, coord.y, 0.0));
            else
              xValue = cache.getOrigin().range(new Coordinate(coord.x, coord.y, 0.0));
            
            // Plot distance in X-axis.
            xLabel = AndroidUtils.getInstance().getActivity().getResources().getString(
                R.string.distance);
          }
        }
        else if (usingEastNorth) {
          if (yValIndex != -1 && (yValIndex < vals.length) && cache != null) {
            double easting = Maths.s2d(vals[xValIndex], true);
            double northing = Maths.s2d(vals[yValIndex], true);
  
            // On first data point received, fix the start point as the origin. 
            if (cache.getNumCoordinates() == 0)
              cache.setOrigin(new Coordinate(easting, northing, 0.0));
            else
              xValue = cache.getOrigin().range(new Coordinate(easting, northing, 0.0));
              
            // Plot distance in X-axis.
            xLabel = AndroidUtils.getInstance().getActivity().getResources().getString(
                R.string.distance);
          }
        }
        else {
          // In the other modes the raw field value is plotted, and its tag is used as the axis
          // label.
          xValue = Maths.s2d(vals[xValIndex], true);
          xLabel = keys[xValIndex]; // Use the tag for units labelling.
        }
        
        // Get the altitude.
        double altitude = Maths.s2d(vals[altitudeIndex], true);
        String yLabel = keys[altitudeIndex]; // Use the tag for units labelling.
        
        // Add this coordinate to the coordinate cache.
        if (cache != null) {
          cache.addCoordinate(xValue, altitude, 0.0); 
                
          // Add the plot to the LonProfileView if the current activity is the DataScreen.
          if (AndroidUtils.getInstance().getActivity() instanceof DataScreen) {
            DataScreen dataScreen = (DataScreen)AndroidUtils.getInstance().getActivity();
            if (dataScreen.lonProfileView != null) {

              // If it's the first point on a new plot, configure the plot.
              if (newCache)
                addPlot(dataScreen.lonProfileView, name);
                
              // Add the point to the LonProfileView.
              dataScreen.lonProfileView.showPoint(xValue, altitude);
              
              // Configure the X and Y axes.
              dataScreen.lonProfileView.setPlotXYAxes(name, xLabel, xDataType,
                                                            yLabel, yDataType);
                           
            }
          }
          // lastName is only updated after a point has been cached. getLastCoordinate uses it.
          lastName = name;           
        }
        
      }
      catch (Exception e) {
        // Any failure while parsing or plotting shows an alert. Forwarding and storing the tags
        // below still run.
        AndroidUtils.getInstance().displayAlertMsg(R.string.data_problem, true);
      }
    }
    
    // Forward the incoming textual data string to the TCP client if required. Retrieve the 
    // connection details from the data model manager in case they have been changed by the user.
    if (tcpClientDelegate != null) {
      // The address and port are read again for every message, so settings changes apply to the
      // next send. When sending is off, the client is closed on each message.
      if (dataModel.getTCPSendData()) {
        tcpClientDelegate.setAddressAndPort(
           dataModel.getTCPAddress(), Maths.s2i(dataModel.getTCPPort(), false), true);
        
        // Send received data string to the TCP client.
        tcpClientDelegate.send(textData);
      }
      else
        tcpClientDelegate.close();
    }
    
    // Store the tags used for storing any received data in the data model manager.
    if (vals != null)
      DataModelMgr.getInstance().setDataTags(keys);
    
    // Store the plot name in the data model manager.
    if (name != null) {
      // If the stored limits plot name does not match any existing cache, the current plot becomes
      // the limits plot.
      if (!caches.containsKey(dataModel.getStringValue(DataModelMgr.E_DT_DATA_NAME))) {
        dataModel.setStringValue(DataModelMgr.E_DT_DATA_NAME, name);
        
        // Update the data view if it exists.
        if (AndroidUtils.getInstance().getActivity() instanceof DataScreen) {
          DataScreen dataScreen = (DataScreen)AndroidUtils.getInstance().getActivity();
          if (dataScreen.lonProfileView != null)
            dataScreen.lonProfileView.setLimitsPlotName(dataModel.getStringValue(DataModelMgr.E_DT_DATA_NAME));
        }
      }
      
      // Store the names of all plots in the data model manager.
      String[] plotNames = new String[caches.size()];
      // The names are listed in HashMap iteration order, which is not defined.
      Iterator<Map.Entry<String, CoordinateCache>> i = caches.entrySet().iterator();
      int index = 0;
      while (i.hasNext()) {
        plotNames[index] = i.next().getKey();
        index++;
      }
      dataModel.setDataNames(plotNames);
    }
  }
  
  /**
   * Get the X-Y of the last coordinate cached.
   * @return Last cached coordinate.
   */
  Coordinate getLastCoordinate() {
    
    // Returns null when no point has been cached for lastName.
    Coordinate ret = null;
    if (lastName != null) {
      CoordinateCache coordCache = getCoordCache(lastName);           
      if (coordCache != null && coordCache.getNumCoordinates() > 0){
        int index = coordCache.getNumCoordinates() - 1;
        ret = new Coordinate(
                 coordCache.getX(index), 
                 coordCache.getY(index), 
                 coordCache.getZ(index));
      }
    }
    return ret;
  }

  /**
   * Handle TCP data received. Data arriving off the UI thread is handled on the UI thread.
   */
  public synchronized void onTCPDataReceived(
      String ipAddress, int port, byte[] byteData, int size) {
    
    // Data already on the UI thread is handled directly. Data from any other thread is posted to
    // the UI thread.
    if (AndroidUtils.getInstance().onUIThread()) {
      
      String data = StringUtils.bytesToString(byteData, size, false);
      handleTextDataReceived(data);
    }
    else {
      // Each posted runnable keeps its own text, as byteData may be refilled before it runs.
      final String pendingData = StringUtils.bytesToString(byteData, size, false);
      AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
        public void run() {
          handleTextDataReceived(pendingData);
        }
      });
    }
  }

  /** 
   * A position has been received. Format it as an XML fix and handle it as received data.
   * @param dateTime Date and time of the position.
   * @param latitude Latitude of the position.
   * @param longitude Longitude of the position.
   * @param altitude Altitude of the position.
   * @param accuracy Accuracy of the position.
   * @param speed Speed at the position.
   */
  public void onPositionChangedNotification(Date dateTime, double latitude, double longitude,
      double altitude, double accuracy, double speed, double heading, int numSats) {

    // The simulated fix is built as XML so it is parsed like TCP data. The tags contain "name",
    // "time", "latitude", "longitude", "altitude", "easting" and "northing", which guessIndexByTag
    // matches case-insensitively.
    StringBuffer buf = new StringBuffer("<Fix>");
    
    // Append the source name.
    buf.append("<Name>" + AndroidUtils.getInstance().getActivity().getResources().getString(
                          R.string.simulator) + "</Name>");
    
    // Append the date and time.
    if (dateTime != null) {
      SimpleDateFormat dateFormat = new SimpleDateFormat();
      dateFormat.applyPattern("yyyyMMddHHmmss.SS");
      buf.append("<DateTime>" + dateFormat.format(dateTime) + "</DateTime>");
    }
    
    // Append the positional values.
    buf.append("<GPSLatitude>" + latitude + "</GPSLatitude>");
    buf.append("<GPSLongitude>" + longitude + "</GPSLongitude>");
    buf.append("<GPSAltitude>" + altitude + "</GPSAltitude>");

    // Convert to UTM co-ordinates and append.
    Coordinate easNorth;
    // Reuses the current UTM zone and letter when they are valid. Otherwise geogToUTM is called
    // without them.
    if (Geodetic.currentUTMZoneIsValid())
      easNorth = Geodetic.geogToUTM(Geodetic.utmZone, Geodetic.utmLetter, 
                               latitude, longitude);
    else
      easNorth = Geodetic.geogToUTM(latitude, longitude);
    buf.append("<UTMEastings>" + easNorth.x + "</UTMEastings>");
    buf.append("<UTMNorthings>" + easNorth.y + "</UTMNorthings>");
    
    // Append the accuracy and speed values.
    buf.append("<GPSAccuracy>" + accuracy + "</GPSAccuracy>");
    buf.append("<GPSSpeed>" + speed + "</GPSSpeed>");
    buf.append("</Fix>");
    
    // Handle the text as received data.
    handleTextDataReceived(buf.toString());
    
  }

  // Not required for this class
  public void onPositionAvailableNotification(boolean gpsAvailable, boolean networkAvailable) {
    // Required but not implemented.
  }
  
  public void onHPRChangedNotification(double heading, double pitch, double roll) {
    // Not implemented for this application.
  }

  /**
   * PRIVATE CONSTRUCTOR.
   */
  private DataScreenCache() {
    
    // caches is static but is assigned here. getInstance creates only one instance.
    caches = new HashMap<String, CoordinateCache>();
  }
  
  /** 
   * Attempt to determine a field of interest on the basis of a common tag. 
   * @param tags Array of tag Strings.
   * @param tagText Text whose match indicates the tag of interest.
   * @return Index of a field matching the tag. Return -1 if no match found.
   */
  synchronized private int guessIndexByTag(String[] tags, String tagText) {
    
    int index = -1;
    if (tags != null && tagText != null && !tagText.isEmpty()) {
      
      // Attempt to locate the field of interest by seeing if its tag contains the required text.
      for (int i = 0; i < tags.length; i++) {
        String tag = tags[i];
        // This is a case-insensitive substring match. The loop does not stop at the first match,
        // so the last matching tag wins. For example, with tags {"Name", "DateTime", "LocalTime"}
        // and "time", the result is 2.
        if (tag.toLowerCase().contains(tagText.toLowerCase())) {
          index = i;
        }
      } 
    }
    return index;
  }
  
  /** 
   * Determine a field of interest on the basis of a user selected tag. Failing that, attempt to 
   * select the field of interest on the basis of a common tag. 
   * @param tags Array of tag Strings.
   * @param contextKey Context key field that indicates the tag of interest.
   * @param tagText Text whose match indicates the tag of interest.
   * @return Index of a field matching the tag. Return -1 if no match found.
   */
  synchronized private int getIndex(String[] tags, int contextKey, String tagText) {
    
    int index = -1;
    DataModelMgr dataModel = DataModelMgr.getInstance();
    // A user-selected tag is tried first, as an exact case-insensitive match. Here too the last
    // match wins.
    String userTag = dataModel.getStringValue(contextKey);
    if (tags != null) {

      // Attempt to locate the field of interest by seeing if its tag matches a user-selected tag.
      if (!userTag.isEmpty()) {
        for (int i = 0; i < tags.length; i++) {
          if (tags[i].compareToIgnoreCase(userTag) == 0)
            index = i;
        } 
      }
      
      // If no match found, attempt to select the field of interest on the basis of a common tag. 
      if (index == -1) {
        index = guessIndexByTag(tags, tagText);
        // The guessed tag is stored under the same key, so later messages match it exactly.
        if (index != -1)
          dataModel.setStringValue(contextKey, tags[index]);
      }
    }
    return index;
  }
  
  /** 
   * Get point cache for the name supplied.
   * @param name Name of the plot whose data cache is to be retrieved. Must be non-null. 
   * @return Data point coordinate cache if available, null if not.
   */
  private CoordinateCache getCoordCache(String name) {
    
    // Get the point cache from the collection or null if not present.
    return caches.containsKey(name) ? caches.get(name) : null;
  }

  /** 
   * Add a coordinate cache for the name supplied.
   * @param name Name of the plot for which the cache is to be created. Must be non-null. 
   * @return Created data point coordinate cache if not currently present, null if already present.
   */
  private CoordinateCache addCoordCache(String name) {

    CoordinateCache cache = null;
    if (!caches.containsKey(name)) {
    
      // Create a cache for this plot.
      DataModelMgr dataModel = DataModelMgr.getInstance();
      // Capacity comes from the maximum number of points, with a minimum of 1.
      int size = Maths.s2i(dataModel.getStringValue(DataModelMgr.E_DT_MAX_COORD), false);               
      if (size <= 0)
        size = 1;
      cache = new CoordinateCache(size);
      caches.put(name, cache);
    }    
    return cache;  
  }
  
  private static Map<String, CoordinateCache> caches = null;  
  private int plotColourIndex = 0;
  
  /* Defaults for data points. */
  private static final int [] plotColours = { Color.GREEN,      Color.CYAN, Color.MAGENTA, 
                                              Color.RED, Color.WHITE, Color.YELLOW };
  
  private static DataScreenCache instance = null;
  String lastName = null;
  TCPClientDelegate tcpClientDelegate = null;
}
