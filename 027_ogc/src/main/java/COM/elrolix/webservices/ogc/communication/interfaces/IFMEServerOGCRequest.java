/*
 * Defines the contract for an OGC web-service request: upper-case parameter key names, two add
 * methods that store a value under a key, and typed getters for the stored values. The getters
 * cover general, feature-query, map (WMS) and credential parameters, plus the target server, port,
 * repository, workspace and servlet URL.
 */
package COM.elrolix.webservices.ogc.communication.interfaces;

import java.util.ArrayList;
import java.util.Map;

public interface IFMEServerOGCRequest {

      /**
       * Each key is an upper-case literal, and some literals differ from their constant names:
       * kTimePositionKey holds TIMEPERIOD, kPixelRowKey holds X and kPixelColumnKey holds Y.
       * Always look keys up through these constants, not by the constant names.
       */
      final public static String kVersionKey = "VERSION"
            , kServiceKey = "SERVICE"
            , kRequestKey = "REQUEST"
            , kBBoxKey = "BBOX"
            , kOutputFormatKey = "OUTPUTFORMAT"
            , kNamespaceKey = "NAMESPACE"
            , kTypeNameKey = "TYPENAME"
            , kResultTypeKey = "RESULTTYPE"
            , kPropertyNameKey = "PROPERTYNAME"
            , kFeatureVersionKey = "FEATUREVERSION"
            , kMaxFeaturesKey = "MAXFEATURES"
            , kExpiryKey = "EXPIRY"
            , kFeatureIDKey = "FEATUREID"
            , kFilterKey = "FILTER"
            , kSortByKey = "SORTBY"
            , kIdentifierKey = "IDENTIFIER"
            , kTimeIntervalKey = "TIMEINTERVAL"
            , kTimePositionKey = "TIMEPERIOD"
            , kLayersKey = "LAYERS"
            , kWidthKey = "WIDTH"
            , kHeightKey = "HEIGHT"
            , kTransparentKey = "TRANSPARENT" 
            , kBGColorKey = "BGCOLOR"
            , kTimeKey = "TIME"
            , kElevationKey = "ELEVATION"
            , kStylesKey = "STYLES"
            , kFormatKey = "FORMAT"
            , kCRSKey = "CRS"
            , kSRSKey = "SRS"
            , kSRSNameKey = "SRSNAME"
            , kQueryLayersKey = "QUERY_LAYERS"
            , kFeatureCountKey = "FEATURE_COUNT"
            , kPixelRowKey = "X"
            , kPixelColumnKey = "Y"
            , kInfoFormatKey = "INFO_FORMAT";

      /**
       * Stores a single-valued parameter under key k; the boolean result tells the caller whether
       * the pair was accepted.
       */
      public abstract boolean add( String k, String v );

      /**
       * List overload for parameters that carry several values; elements are typed Object, so one
       * list may hold mixed value types.
       */
      public abstract boolean add( String k, ArrayList<Object> v );
      
      public abstract String getVersion();

      public abstract String getService();

      public abstract String getRequest();

      /**
       * The bounding box comes back as numbers here, while getBboxURI returns it as a String.
       */
      public abstract ArrayList<Double> getBbox();

      public abstract String getBboxURI();

      public abstract ArrayList<String> getOutputFormat();

      public abstract ArrayList<String> getNamespace();

      public abstract Map<String, Object> getVendorParameters();

      public abstract ArrayList<String> getTypeNames();

      public abstract ArrayList<String> getTypeNamesNoPrefix();

      public abstract String getResultType();

      public abstract ArrayList<String> getPropertyName();

      public abstract String getFeatureVersion();

      /**
       * Max features and expiry are returned as int, but WMS width, height and feature count are
       * returned as String, so callers must parse those themselves.
       */
      public abstract int getMaxFeatures();

      public abstract int getExpiry();

      public abstract String getSRS();

      public abstract String getCRS();

      public abstract String getSRSName();

      public abstract ArrayList<String> getFeatureID();

      public abstract ArrayList<String> getFilter();

      public abstract ArrayList<String> getSortBy();

      public abstract ArrayList<String> getIdentifier();

      public abstract String getWorkspace();

      public abstract String getRepository();

      public abstract String getFMEServerName();

      public abstract int getFMEServerPort();

      public abstract String getHttpServletURL();
      
      // WMS properties
      
      public abstract ArrayList<String> getTimePosition();

      /**
       * Unlike the time position, which is a plain list, the time interval is a string-to-string
       * map.
       */
      public abstract Map<String, String> getTimeInterval();
      
      public abstract ArrayList<String> getLayers(); 
      
      public abstract ArrayList<String> getQueryLayers(); 
      
      public abstract String getStyles(); 
      
      public abstract String getFormat(); 
      
      public abstract String getWidth();  
      
      public abstract String getHeight();  
      
      public abstract String getTransparent();  
      
      public abstract String getBgColor();
      
      public abstract String getTime();
      
      public abstract String getElevation();
      
      // AAA
      
      public abstract String getUserName();

      public abstract String getPassword();

      /**
       * Session settings are a string map, separate from the user name and password getters above.
       */
      public abstract Map<String, String> getSessionConfigs();
      
      public abstract String getFeatureCount();
      
      /**
       * The pixel row and column are the values stored under X and Y by the keys declared above.
       */
      public abstract String getPixelRow();
      
      public abstract String getPixelColumn();
      
      public abstract String getInfoFormat();
      
}
