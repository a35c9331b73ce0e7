/*
 * Turns request path strings into server location objects through the per-request
 * CleanupConnection, checks path syntax with two anchored patterns, and turns locations back into
 * full-path strings for output.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.business;

import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v2.library.conn.CleanupConnection;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.ws.rs.core.Context;

@PerRequest
public class LocationResolver {
    // Path starting with a macro, e.g. $(NAME)
    private static final Pattern kPtn_MacroPath = Pattern.compile("^\\$\\((\\w+)\\)");
    // Absolute path, optionally prefixed by a drive letter
    private static final Pattern kPtn_RegularPath = Pattern.compile("^(\\w:)?[\\\\/]");
        
    /**
     * Only the instance methods use the connection; the static resolveLocation reads the location
     * directly.
     */
    @Context private CleanupConnection conn;
    
    /**
     * Converts each path with resolveLocation and copies the results into a new ArrayList; any
     * null entry throws IllegalArgumentException.
     */
    public List<IFMELocation> resolveLocations(List<String> paths) {
        return new ArrayList<>(
                new FilteredCollection<IFMELocation,String>(paths) {
            @Override
            protected IFMELocation form(String object) {
                return resolveLocation(object);
            }
        });
    }

    public IFMELocation resolveLocation(String path) {
        if (path == null)
            throw new IllegalArgumentException("Path not specified");
        // The connection builds the location object, and this class applies no syntax check of its
        // own here.
        return conn.createSpecificLocation(path);
    }
    
    /**
     * Accepts when either anchored pattern matches at the start. For example, "$(TEMP)/x" matches
     * the macro form, and "C:\data" or "/var/tmp" match the regular form. "tmp/x" matches neither
     * and is rejected.
     */
    public boolean isValidPath(String sPath) {
        return kPtn_MacroPath.matcher(sPath).find() || 
                kPtn_RegularPath.matcher(sPath).find();
    }
    
    /**
     * Used by DestinationsList to render each location as its full path.
     */
    public static String resolveLocation(IFMELocation location) {
        return location.getFullPath();
    }
}
