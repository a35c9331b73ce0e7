/*
 * Polls one directory in a loop, installing and starting an OSGi bundle for each new jar, updating
 * bundles whose jar changed, and uninstalling bundles whose jar was removed. Tracked jars live in
 * a map from file to FolderWatcherDeployedFile, which the scan methods and the final clean-up
 * share. The loop ends when setRunning(false) is called, when a scan throws or when the sleep is
 * interrupted. Uninstall is then called for every tracked bundle and isStopped turns true, which
 * stopMonitoring polls for.
 */
package COM.elrolix.webservices.ogc.bundles.folderwatcher.service;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.framework.BundleException;

public class FolderWatcherThread extends Thread implements IFMEServerOGCConstants {

   private File dir;
   /**
    * This is the pause between scans in milliseconds. It starts at 5000 and only grows.
    */
   private long interval;
   /**
    * The map is keyed by File, whose equality is by path, so the same directory entry maps to one
    * record across scans.
    */
   private Hashtable<File, FolderWatcherDeployedFile> deployedFiles;
   private boolean running;
   private boolean isStopped;
   private MessageLogger messageLogger;

   public FolderWatcherThread(String folderName, MessageLogger messageLogger) throws FMEServerOGCException {
      this.messageLogger = messageLogger;

      if (folderName == null) {
         throw new FMEServerOGCException(FMEServerOGCUtils.getResourceBundle().getMessage(
               kResFailMonitorFolder, new Object[0]));
      }
      // first check if we can access a directory on disk
      dir = new File(folderName);
      if (!dir.isDirectory()) {
         throw new FMEServerOGCException(FMEServerOGCUtils.getResourceBundle().getMessage(
               kResFailMonitorFile, new Object[0]));
      }
      this.interval = 5000L;
      this.deployedFiles = new Hashtable<File, FolderWatcherDeployedFile>();
      this.running = true;
      this.isStopped = false;
   }

   @Override
   public void run() {
      
      while (this.running) {
         long time;
         synchronized (this) {
            long start = System.currentTimeMillis();
            try {
               searchForNewAndUpdated();
               searchForLost();
            } catch (Exception e) {
               this.messageLogger.fatal(kResErrInstUpdateBundle, new Object[]{e.getLocalizedMessage()});
               // A failure in any one bundle operation ends monitoring altogether, and the loop
               // falls through to clean-up.
               this.running = false;
            }
            long finish = System.currentTimeMillis();
            time = finish - start;
         }

         // Keeps the pause at twice the length of any scan that outlasts it. For example, a 6000
         // ms scan raises the interval from 5000 to 12000, and the interval never shrinks again.
         if (time > this.interval) {
            this.interval = time * 2;
         }
         try {
            sleep(this.interval);
         } catch (InterruptedException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            this.running = false;
         }
      }
      this.messageLogger.inform(kResMonitoringRecvStop, new Object[0]);
      uninstallBundles();
      this.isStopped = true;
   }

   private void searchForLost() throws BundleException {
      Enumeration<File> e = this.deployedFiles.keys();
      while (e.hasMoreElements()) {
         File key = e.nextElement();
         if (!key.exists()) {
            FolderWatcherDeployedFile deployedFile = this.deployedFiles.get(key);
            deployedFile.uninstall();
            // Dropping the record means a jar that reappears with the same name is treated as new
            // and installed again.
            this.deployedFiles.remove(key);
         }
      }
   }

   public void uninstallBundles() {
      this.messageLogger.inform(kResMonitoringCleanUp, new Object[0]);
      Enumeration<File> e = this.deployedFiles.keys();
      while (e.hasMoreElements()) {
         File next = e.nextElement();
         FolderWatcherDeployedFile deployedFile = this.deployedFiles.get(next);
         // Failures are ignored so that one bundle's error does not stop the others from being
         // uninstalled.
         try {
            deployedFile.uninstall();
         } catch (BundleException e1) {
         }
      }
   }

   // Installs jar files that are new in the directory and updates those
   // whose last-modified time is later than their last install or update.
   private void searchForNewAndUpdated() throws Exception {
      String[] children = dir.list();
      for (String child : children) {
    	 File file = new File(dir, child);
         // Only regular files ending in .jar are handled. The suffix check is case-sensitive, so a
         // name ending in .JAR is skipped.
         if (file.isFile() && isJar(file)) {
            FolderWatcherDeployedFile deployedFile = this.deployedFiles.get(file);
            if (deployedFile == null) {
               this.messageLogger.inform(kResNewBundleFound, new Object[0]);
               deployedFile = new FolderWatcherDeployedFile(file, this.messageLogger);
               deployedFile.install();
               deployedFile.start();
               this.deployedFiles.put(file, deployedFile);
            } else if (deployedFile.needsUpdate()) {
               this.messageLogger.inform(kResExistingBundleFound, new Object[0]);
               deployedFile.update();
            }
         }
      }
   }

   private boolean isJar(File file) {
      return file.getName().endsWith(".jar");
   }

   public void setRunning(boolean newState) {
      this.running = newState;
   }

   public boolean isStopped() {
      return this.isStopped;
   }
}
