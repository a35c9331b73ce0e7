/*
 * Imports a configuration package uploaded in the request body. PUT and POST take one path: the
 * user agent is checked first, the body is copied to a temporary file, optional query parameters
 * become import directives, and the migration manager imports the file. The temporary file is
 * deleted afterward, whether the import succeeds or fails. GET and DELETE are refused as bad
 * requests.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class RestMigrationImportRequest extends RestMigrationActionRequest implements IFMEConfigurationConstants
{
  @SuppressWarnings("unchecked")
  public RestMigrationImportRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418055 ) );
  }

  @Override
  protected void doPut(IServiceResponse response) throws FMEWebServiceException
  {
    // The check runs before anything is read, so a rejected client's upload is never written to
    // disk.
    checkOldFMEClient();
    
    File file = null;
    try
    {
      file = readBodyToFile( kConfigPackageName );
  
      // Only parameters present in the query become directives, under upper-case keys;
      // ?import_mode=x gives {IMPORT_MODE=x}, and a query with neither parameter gives an empty
      // map.
      Map<String, String> directives = new HashMap<String, String>();
      if ( parameters_.containsKey("import_mode") )
        directives.put( "IMPORT_MODE", parameters_.get( "import_mode" ) );
  
      if ( parameters_.containsKey( "pause_notifications" ) )
        directives.put( "PAUSE_NOTIFICATIONS", parameters_.get( "pause_notifications" ) );
  
      // A true result yields an empty RestResponse; a false result is reported as NOT_FOUND with
      // message 418091.
      if ( session_.getConfigurationMigrationManager().importPackage( file.getPath(), directives ) )
      {
        RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );
        restResponse.serialize( response );
      } else
      {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage( 418091 ) );    
      }
    }
    catch ( ServiceResponseException e )
    {
      throw new FMEWebServiceException( e );
    }
    catch ( FMEServerException e )
    {
      throw new FMEWebServiceException( e );
    }
    catch ( Exception e )
    {
      throw new FMEWebServiceException( e );
    }
    finally
    {
      // Deletes the uploaded copy after success and after any exception raised once the file
      // exists.
      if ( file != null )
        file.delete();
    }
  }

  protected File readBodyToFile( String filename ) throws FMEWebServiceException
  {
    // The given name is passed to the helper together with the system temp directory to build the
    // target path.
    String fileName = helper_.createTempFileName( System.getProperty("java.io.tmpdir"), filename );
    File file = new File( fileName );

    InputStream in = null;
    OutputStream out = null;
    try
    {
      out = new FileOutputStream( new File( fileName ) );
      in = request_.getInputStream();
      // Copies the body in chunks instead of holding it all in memory; both streams are closed
      // quietly in finally, which tolerates either one still being null.
      IOUtils.copy( in, out );
    }
    catch ( IOException e )
    {
      throw new FMEWebServiceException( e );
    }
    finally
    {
      IOUtils.closeQuietly( out );
      IOUtils.closeQuietly( in );
    }
    
    return file;  
  }  

  protected void checkOldFMEClient() throws FMEWebServiceException
  {
    String userAgent = request_.getHeader( "user-agent" );
    // The match is a case-sensitive substring test on the User-Agent header; a request with no
    // such header is let through.
    if ( userAgent != null && userAgent.contains( "FME/2013" ) )
      throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418093 ) );
  }
  
  @Override
  protected void doPost(IServiceResponse response) throws FMEWebServiceException
  {
    // POST is handled exactly like PUT, including the client check.
    doPut( response );
  }

  @Override
  protected void doDelete(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418014 ) );
  }
}
