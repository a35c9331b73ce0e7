/*
 * Exports the server configuration as a package file and streams it back to the client. GET
 * exports with no filter; POST reads the request body as XML, rebuilds a nested filter tree from
 * it and exports with that filter; PUT and DELETE are refused. Both export paths go through
 * doExportPackage, which has the migration manager write the package to a temporary file, streams
 * that file to the client, and deletes it in every outcome.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.configuration.migration.FMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RestMigrationExportRequest extends RestMigrationActionRequest
{
  @SuppressWarnings("unchecked")
  public RestMigrationExportRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    super( uriTokenizer, request, params );
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    // A null filter is handed straight to the migration manager, which is how GET asks for an
    // export without filtering.
    doExportPackage( response, null );
  }

  @Override
  protected void doPut(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418013 ) );
  }
  
  @Override
  protected void doPost(IServiceResponse response) throws FMEWebServiceException
  {
    String xml = readBodyToString();
    doExportPackage( response, deserializeFilter( xml) );
  }

  @Override
  protected void doDelete(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418014 ) );
  }

  private void doExportPackage( IServiceResponse response, IFMEConfigurationFilter filter ) throws FMEWebServiceException
  {
    File file = null;
    // The temp path is built from the system temp directory and the package name, and that same
    // package name is given to the client as the download's file name.
    String tempFilePath = helper_.createTempFileName( System.getProperty("java.io.tmpdir"), kConfigPackageName );
    try
    {
      file = new File( tempFilePath );
      // exportPackage reports its result as a boolean; only on true is the file streamed and an
      // empty RestResponse serialized after it, while false throws NOT_FOUND with message 418092.
      if ( session_.getConfigurationMigrationManager().exportPackage( tempFilePath, filter ) )
      {
        helper_.streamFile( kConfigPackageName, file.getPath(), "application/octet-stream", true );
        
        RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );
        restResponse.serialize( response );
      } else
      {
        throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, helper_.getResourceBundle().getMessage( 418092 ) );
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
      // The finally block runs on success and on every exception, so the package file is deleted
      // from the temp directory in each case.
      if ( file != null )
        file.delete();
    }    
  }

  protected String readBodyToString() throws FMEWebServiceException
  {
    InputStream in = null;
    try
    {
      in = request_.getInputStream();
      // Reads the whole body into memory as one string, using the platform default charset because
      // no encoding is passed to IOUtils.toString.
      return IOUtils.toString( in );
    }
    catch ( IOException e )
    {
      throw new FMEWebServiceException( e );
    }
    finally
    {
      IOUtils.closeQuietly( in );
    }
  }
  
  private IFMEConfigurationFilter deserializeFilter( String xml ) throws FMEWebServiceException
  {
    try
    {
      // DOCTYPEs are refused so no external entities get resolved
      SAXReader reader = new SAXReader();
      reader.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
      Document doc = reader.read( new StringReader( xml ) );
      // Only the first child element named "filter" under the root is used; a body
      // <r><filter><name>all</name><filter><name>a</name></filter></filter></r> yields a filter
      // "all" with one child "a".
      Node node = doc.getRootElement().selectSingleNode( "filter" );
      return buildFilter( node );
    }
    catch ( DocumentException e )
    {
      throw new FMEWebServiceException( e );
    }
    catch ( SAXException e )
    {
      throw new FMEWebServiceException( e );
    }
  }
  
  private static IFMEConfigurationFilter buildFilter( Node filterNode )
  {
    // valueOf("name") returns the text of the child element "name", or an empty string when there
    // is none; nested "filter" child elements are built recursively and added in document order.
    FMEConfigurationFilter filter = new FMEConfigurationFilter(filterNode.valueOf( "name" ));
    for (Object obj : filterNode.selectNodes( "filter" ))
    {
      Node node = (Node)obj;
      filter.add( buildFilter( node ) );
    }

    return filter;
  }  
}
