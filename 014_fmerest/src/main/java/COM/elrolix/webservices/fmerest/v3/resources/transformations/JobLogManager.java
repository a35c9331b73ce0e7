/*
 * Resolves a job's log to a local File. It either downloads the log through the core connection
 * into a temporary store or points into a shared log directory. The FME_SHAREDRESOURCE_LOG
 * application property selects between the two. Both paths throw NotFoundException with the job ID
 * when no log exists.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;

import com.sun.jersey.api.core.ResourceContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

public class JobLogManager {
    /**
     * Captured once when the class loads, so every call reads properties from the same Application
     * singleton.
     */
    private static final Application app = Application.getSingleton();

    public static File getJobLogFile(CoreConnection conn, ResourceContext context, long jobID) throws FMEServerException, IOException
    {
        String systemSharePath = app.getProperty("FME_SHAREDRESOURCE_LOG");

        if (systemSharePath == null) {
            // No shared log directory: fetch the log through the connection into a temporary file

            LogFilesTemporaryFileStore logstore =
                    context.
                    getResource(LogFilesTemporaryFileStore.class);

            // The requested temporary name embeds the job ID; for example, job 42 requests
            // "job-42.log".
            UniqueResource frsrc = logstore.acquireResource("job-" + jobID + ".log");

            // Check for the existence of the log file, and only if it does exist
            // proceed on to "downloading" it to the temp file store resource.
            if (!conn.getLogFile(jobID, frsrc.getFile().getAbsolutePath())) {
            // A false result from getLogFile means no log exists for the job, so the acquired
            // temporary file is not returned.
            throw new NotFoundException(
                MessageFormat.format("The log file for job ID \"{0}\" does not exist", Long.toString(jobID)),
                Long.toString(jobID));
            }
            else {
            return frsrc.getFile();
            }
        }
        else {
            // Shared log directory: locate the log file there directly.

            if (conn.getLogFileInfo(jobID) == null) {
                throw new NotFoundException(
                MessageFormat.format("The log file for job ID \"{0}\" does not exist", Long.toString(jobID)),
                Long.toString(jobID));
            }
            else {
    
            // The server's log info is checked first. The file itself must also exist in the
            // shared directory, or getLogFileFromJobID throws the same NotFoundException.
            return getLogFileFromJobID(systemSharePath,jobID);
            }

        }
    }

    private static File getLogFileFromJobID(String logHome, long jobID)
    {
        // The file name comes from FMEServerUtils for the job ID and is joined to the directory
        // with the platform's file separator.
        Path fileFound = Paths.get(logHome+File.separator+FMEServerUtils.getLogFileNameFromJobID(jobID));
        if (Files.exists(fileFound))
        {
            return fileFound.toFile();
        }

        throw new NotFoundException(
            MessageFormat.format("The log file for job ID \"{0}\" does not exist", Long.toString(jobID)),
            Long.toString(jobID));
    }
}
