/*
 * Plans a uniquely named temporary folder under the system shared-resource directory and one file
 * inside it, exposing that file both as a local File and as a shared-resource path relative to
 * that directory. The constructor only computes paths; callers must call ensureTempFolderCreated
 * before writing and deleteTempFolder afterwards to remove the folder and its contents.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.business;

import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.webservices.fmerest.v3.Application;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class SystemTempFile
{
    private static final String kResourceTempPath = "/temp/tomcat/";

    private final File tempFolder_;
    private final File tempFile_;
    private final IFMEPath srPath_;

    public SystemTempFile(String fileName)
    {
        Application application = Application.getSingleton();
        String systemResourceLocalPath = application.getProperty("FME_SHAREDRESOURCE_SYSTEM");
        // A random UUID without hyphens gives a 32-character hex folder name, so separate
        // instances get separate folders.
        String tempFolderPath = kResourceTempPath + UUID.randomUUID().toString().replace("-", "");
        tempFolder_ = new File(systemResourceLocalPath, tempFolderPath);

        String srPathString = tempFolderPath + "/" + fileName;
        srPath_ = new FMEPath(srPathString);

        // Built from the same relative string as srPath_, so the local file and the resource path
        // name the same location.
        tempFile_ = new File(systemResourceLocalPath, srPathString);
    }

    public File getTempFile()
    {
        return tempFile_;
    }

    public IFMEPath getResourcePath()
    {
        return srPath_;
    }

    public void ensureTempFolderCreated()
    {
        tempFolder_.mkdirs();
    }

    public void deleteTempFolder() throws IOException
    {
        FileUtils.deleteDirectory(tempFolder_);
    }
}
