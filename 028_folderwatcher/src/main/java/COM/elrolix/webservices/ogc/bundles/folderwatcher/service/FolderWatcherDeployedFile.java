/*
 * Tracks one jar file in the watched folder and drives the OSGi bundle installed from it. The
 * bundle is found on each call by scanning the framework's bundles for a location matching the
 * file's path, so no bundle reference is held between calls. The watcher thread calls install and
 * then start for a new file, update when needsUpdate reports a newer modification time, and
 * uninstall when the file disappears or monitoring ends.
 */
package COM.elrolix.webservices.ogc.bundles.folderwatcher.service;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.ogc.bundles.folderwatcher.activator.FolderWatcherActivator;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;

import java.io.File;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class FolderWatcherDeployedFile implements IFMEServerOGCConstants {
    private String           urlLocation;
    private File             file;
    private long             lastUpdate;
    /**
     * Copied from the activator's static field at construction, so the activator must have started
     * first; otherwise this is null and every bundle operation throws a NullPointerException.
     */
    private BundleContext    context = FolderWatcherActivator.getContext();
    private MessageLogger    messageLogger;

    public FolderWatcherDeployedFile(File file, MessageLogger messageLogger) throws Exception {
        this.messageLogger = messageLogger;
        if (file == null) {
           throw new Exception(FMEServerOGCUtils.getResourceBundle().getMessage(
                 kResErrorDeployFile, new Object[0]));
        }
        this.file = file;
        // The same location string is used to install the bundle and to recognise it later, and it
        // stays fixed for the life of this object.
        this.urlLocation = "File:" + this.file.getAbsolutePath();
        // Starting at -1 makes needsUpdate report true until an install or update records a real
        // time. If install finds a bundle already at this location, the value stays -1, and the
        // next scan updates that bundle instead.
        this.lastUpdate = -1;
        this.messageLogger.inform(kResNewDeployFile, new Object[0]);
    }

    public void install() throws BundleException {
        Bundle bundle = getBundleFromContext(context);
        if (bundle == null) {
        messageLogger.inform(kResInstallingBundle, new Object[]{urlLocation});
           context.installBundle(urlLocation);
           lastUpdate = System.currentTimeMillis();
           messageLogger.inform(kResBundleInstalled, new Object[0]);
        }
    }

    private Bundle getBundleFromContext(BundleContext context) {
        Bundle[] bundles = context.getBundles();
        for (Bundle bundle : bundles) {
          // The comparison ignores letter case, so a framework location that differs from this
          // file's path only in case still counts as this file's bundle.
          if (urlLocation.equalsIgnoreCase(bundle.getLocation())) {
                return bundle;
            }
        }
        return null;
    }

    public void update() throws BundleException {
       Bundle bundle = getBundleFromContext(context);
       if (bundle != null) {
          messageLogger.inform(kResUpdatingBundle, new Object[]{bundle.getLocation()});
          // The bundle is stopped before the update and started again afterwards, so it runs again
          // once the new jar is loaded.
          bundle.stop();
          bundle.update();
          bundle.start();
          lastUpdate = System.currentTimeMillis();
          messageLogger.inform(kResBundleUpdated, new Object[0]);
       }
    }

    public void start() throws BundleException {
       Bundle bundle = getBundleFromContext(context);
       if (bundle != null) {
          messageLogger.inform(kResStartingBundle, new Object[]{bundle.getLocation()});
          bundle.start();
          messageLogger.inform(kResBundleStarted, new Object[0]);
       }
    }

    public void uninstall() throws BundleException {
       Bundle bundle = getBundleFromContext(context);
       if (bundle != null) {
          messageLogger.inform(kResUninstallingBundle, new Object[]{bundle.getLocation()});
          // Bundles in any other state, such as STARTING or STOPPING, stay installed, and only the
          // log messages are written.
          if (bundle.getState() == Bundle.INSTALLED || bundle.getState() == Bundle.RESOLVED
                || bundle.getState() == Bundle.ACTIVE) {
             bundle.stop();
             bundle.uninstall();
          }
          messageLogger.inform(kResBundleUninstalled, new Object[0]);
       }
    }

    /**
     * Both times are in milliseconds. For example, a file modified at 2000 after an install
     * recorded at 1500 reports true. Any file time is above the initial -1, so this also reports
     * true before the first install.
     */
    public boolean needsUpdate() {
        long modified = file.lastModified();
        return modified > lastUpdate;
    }
}
