/*
 * Endpoint that rejects every HTTP verb with the same bad-request message, 418093, which is also
 * the message RestMigrationImportRequest gives clients whose user agent contains "FME/2013". It
 * still inherits the constructor's token handling and the session lookup in validate from
 * RestMigrationActionRequest.
 */
package COM.elrolix.webservices.fmerest.legacy.request.configuration.migration;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RestMigrationMigration2013Error extends RestMigrationActionRequest
{
  @SuppressWarnings("unchecked")
  public RestMigrationMigration2013Error( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> params ) throws FMEWebServiceException
  {
    // Constructing it still consumes the action segment from the tokenizer, as the other migration
    // actions do, so the tokenizer ends in the same position.
    super( uriTokenizer, request, params );
  }

  @Override
  protected void doGet(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418093 ) );
  }
  
  @Override
  protected void doPut(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418093 ) );
  }
  
  @Override
  protected void doPost(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418093 ) );
  }

  @Override
  protected void doDelete(IServiceResponse response) throws FMEWebServiceException
  {
    throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, helper_.getResourceBundle().getMessage( 418093 ) );
  }
}
