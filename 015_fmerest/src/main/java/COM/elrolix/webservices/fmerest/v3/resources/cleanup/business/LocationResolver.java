package COM.elrolix.webservices.fmerest.v3.resources.cleanup.business;

import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CleanupConnection;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.ws.rs.core.Context;

/**
 * Helper to resolve human-readable strings into Cleanup Locations.
 *
 */
@PerRequest
public class LocationResolver {
    
    /** Pattern to recognize such things as $(FME_DATA) or $(TEMP) */
    private final static Pattern kPtn_MacroPath = Pattern.compile("^\\$\\((\\w+)\\)");
    
    /** To just look for a regular path. */
    private final static Pattern kPtn_RegularPath = Pattern.compile("^(\\w:)?[\\/]");
    
    @Context
    private CleanupConnection conn;
    
    /**
     * Create several locations from the paths.
     * @param oPaths A list of paths to resolve.
     * @return A list of locations.
     */
    public List<IFMELocation> resolveLocations(List<String> oPaths) {
        // Copied into an ArrayList so callers get a plain list. form resolves each path through
        // resolveLocation, which throws for a null path.
        return new ArrayList<>(new FilteredCollection<IFMELocation, String>(oPaths) {
            @Override protected IFMELocation form(String search) {
                return resolveLocation(search);
            }
        });
    }
    
    /**
     * Resolve the single string into a location.
     * @param sPath The path to create a location from.
     * @return The created IFMELocation.
     * @throws IllegalArgumentException Thrown when the path is null.
     */
    public IFMELocation resolveLocation(String sPath) {
        if (sPath == null) {
            throw new IllegalArgumentException("Path not specified");
        }
        return conn.createSpecificLocation(sPath);
    }

    /**
     * Determine if the path is well-formed or not.
     * @param sPath Path to check.
     * @return true if the path is well-formed, false otherwise.
     */
    public boolean isValidPath(String sPath) {
        // Both patterns are anchored with ^, so find() tests only the start. "$(TEMP)/a", "/data"
        // and "C:/x" pass, but "data/x" fails. A null path throws NullPointerException, so callers
        // check for null first, as CleanupValidators does.
        return kPtn_MacroPath.matcher(sPath).find() || kPtn_RegularPath.matcher(sPath).find();
    }
    
    /**
     * Make a simple string from the IFMELocation.
     */
    public static String resolveLocation(IFMELocation location) {
        // Static overload with the same name as the instance method but the opposite direction,
        // location to string. FileDelTask uses it for getSource.
        return location.getFullPath();
    }
}
