/*
 * Serves read-only views of a repository workspace's readers (source datasets) or writers
 * (destination datasets). The constructor consumes up to three path segments after the item: the
 * readers/writers choice, an optional dataset name and an optional feature type name. It rejects
 * any longer path. doGet picks one of three response shapes from which names are set: a list of
 * all datasets, one dataset with its feature types and properties, or one feature type with its
 * attributes. The base class supplies the repository, item name, request URI and helper used
 * throughout.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.fmeserver.api.IFMEAttribute;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Intermediate class for handling paths to readers/writers of a workspace.
 *
 * The supported operations are:
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/readers
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/readers/<readerName>
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/readers/<readerName>/<featureType>
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/writers
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/writers/<writerName>
 *       GET http://<host>:<port>/fmerest/v2/repositories/<repositoryName>/items/<workspaceName>/writers/<writerName>/<featureType>
 */
public class RestWorkspaceDatasetRequest extends RestRepositoryItemRequest
{
   /**
    * True for readers and false for writers; it is set from the first segment in the constructor
    * and chooses both the dataset list and the element tag names.
    */
   private boolean           isSource_ = true; // default is "reader"
   /**
    * Dataset name segment; doGet lists all datasets when it is null.
    */
   private String            datasetName_ = null;
   /**
    * Feature type segment; it is only consulted when datasetName_ is set, and when it is null the
    * whole dataset is described.
    */
   private String            featureType_ = null;

   public RestWorkspaceDatasetRequest( RestURITokenizer uriTokenizer, HttpServletRequest request, Map<String, String> parameters ) throws FMEWebServiceException
   {
      super( uriTokenizer, request, parameters );

      // Get readers or writers
      String srcDest = uriTokenizer.getNextPart(); 
      // Any segment other than exactly "readers", including "writers" or a misspelling, selects
      // writers.
      isSource_ = srcDest.equals( "readers" );
      datasetName_ = uriTokenizer.getNextPart();
      featureType_ = uriTokenizer.getNextPart();
      
      // Paths deeper than kind/dataset/featureType are refused, e.g. .../readers/R1/Roads/extra
      // gives BAD_REQUEST.
      if ( uriTokenizer.hasNextPart() )
      {
        throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST );
      }
   }


   public boolean isSource()
   {
     return isSource_;
   }


   protected void doGet( IServiceResponse response ) throws FMEWebServiceException
   {
      try 
      {
         RestResponse restResponse = new RestResponse( requestURI_, helper_.getToken() );
         IFMEWorkspace workspace = repository_.getWorkspace( itemName_ );
         // Both the single-dataset lookup and the listing below work on this one list.
         ArrayList<IFMEDataset> datasets = isSource_ ? workspace.getSourceDatasets() : workspace.getDestinationDatasets();

         RestResponseElement root;
         if( datasetName_!=null )
         {
            IFMEDataset theDataset = null;
            // Linear search by exact, case-sensitive name; the first match wins.
            for( IFMEDataset dataset : datasets ) {
              if( datasetName_.equals( dataset.getName() ) ) {
                theDataset = dataset;
                break;
              }
            }
            // An unknown dataset name becomes NOT_FOUND, with the dataset and workspace names as
            // message arguments.
            if ( theDataset == null ) {
              throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                            helper_.getResourceBundle().getMessage(418040,
                                                                                  new Object[]{datasetName_, itemName_}) );
            }
            if ( featureType_ == null )
            {
              // fully described dataset, including FT details and properties
               root = new RestResponseElement( (isSource_ ? "reader" : "writer") );
               root.setName( theDataset.getName() );
               root.setProperty( "format", theDataset.getFormat() );
               root.setProperty("location", theDataset.getLocation());
               // isSource is read from the dataset itself rather than from the readers/writers
               // segment.
               root.setProperty("isSource", String.valueOf( theDataset.isSource() ) );
               ArrayList<IFMEFeatureType> featTypes = theDataset.getFeatureTypes();
               RestResponseElement featTps = new RestResponseElement( "featureTypes" );
               for ( IFMEFeatureType featType : featTypes )
               {
                  // Each feature type gets a link one level deeper; e.g. requestURI_
                  // ".../readers/R1" and feature type "Roads" give ".../readers/R1/Roads", which
                  // is the three-segment path this class accepts.
                  RestResponseElement featTp = new RestResponseElement( "featureType", requestURI_ + "/"+ featType.getName() );
                  featTp.setName( featType.getName() );
                  featTp.setDescription( featType.getDescription() );
                  featTps.addChild( featTp );
               }
               root.addChild( featTps );
               RestResponseElement propsElement = new RestResponseElement( "properties" );
               ArrayList<IFMEProperty> allProps = new ArrayList<IFMEProperty>();
               IFMEPropertyAccessor propAccessor = theDataset.getPropertyAccessor();
               // Properties from every category are merged into one flat list, in category order,
               // under a single "property" entry, so the category grouping is not kept.
               ArrayList<String> categories = propAccessor.getAllPropertyCategories();
               for( String category : categories ) {
                 allProps.addAll( propAccessor.getAllPropertyObjects( category ) );
               }
               propsElement.setProperty( "property", allProps );
               root.addChild( propsElement );
               // tell the serializer which properties to serialize from IFMEProperty objects
               SerializationProps sProps =  new SerializationProps();
               // The IFMEProperty props, with allAttributeNames hidden, are compiled before they
               // are installed on the response's serializer, so they are in place when
               // restResponse.serialize runs below.
               sProps.tagClass( IFMEProperty.class );
               sProps.hideProps( IFMEProperty.class, new String[] { "allAttributeNames" } );
               sProps.compile();
               response.getSerializer().setSerializationProps( sProps );
            }
            else // describe specific feature type
            {
              IFMEFeatureType theFeatureType = null;
              // Unlike the dataset search, this loop has no break, so if two feature types share a
              // name the last one is used.
              for( IFMEFeatureType featType : theDataset.getFeatureTypes() ) {
                if( featureType_.equals( featType.getName() ) ) {
                  theFeatureType = featType;
                }
              }
              if ( theFeatureType == null )
              {
                throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                                  helper_.getResourceBundle().getMessage(418041,
                                                                                         new Object[]{featureType_, itemName_}) );
              }
              root = new RestResponseElement( "featureType" );
              root.setName( theFeatureType.getName() );
              root.setDescription( theFeatureType.getDescription() );
              RestResponseElement attrs = new RestResponseElement( "attributes" );
              // The attribute objects are passed as they are; which of their fields appear is
              // governed by the IFMEAttribute serialization props set just below.
              attrs.setProperty( "attribute", theFeatureType.getAttributes() );
              root.addChild( attrs );
              // tell the serializer which properties to serialize from IFMEAttribute objects
              SerializationProps sProps =  new SerializationProps();
              sProps.tagClass( IFMEAttribute.class );
              sProps.compile();
              response.getSerializer().setSerializationProps( sProps );
            }
         }
         else
         {
           // list all datasets
            root = new RestResponseElement( isSource_ ? "readers" : "writers" );
            // Listing entries carry name, format, location, isSource and a link to the per-dataset
            // path, but no feature types or properties.
            for( IFMEDataset dataset : datasets )
            {
               RestResponseElement element = new RestResponseElement( isSource_ ? "reader" : "writer",
                                                                      requestURI_ + "/" + dataset.getName() );
               element.setName( dataset.getName() );
               element.setProperty( "format", dataset.getFormat() );
               element.setProperty("location", dataset.getLocation());
               element.setProperty("isSource", String.valueOf(dataset.isSource()));
               root.addChild( element );
            }
         }
         // The response is serialized only after the whole tree is built, so a NOT_FOUND above
         // returns before this method writes anything.
         restResponse.addElement( root );
         restResponse.serialize( response );
      }
      catch ( Exception e )
      {
         // Every exception from the body, including the NOT_FOUND exceptions thrown above, is
         // rewrapped through the cause constructor.
         throw new FMEWebServiceException(e);
      }
   }


   /**
    * Only GET is served; PUT, POST and DELETE each fail with BAD_REQUEST and a verb-specific
    * message from the resource bundle.
    */
   protected void doPut( IServiceResponse response ) throws FMEWebServiceException
   {
      throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
          helper_.getResourceBundle().getMessage(418013, new Object[0]) );
   }

   protected void doPost( IServiceResponse response ) throws FMEWebServiceException
   {
     throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
          helper_.getResourceBundle().getMessage(418012, new Object[0]) );
   }
   
   protected void doDelete( IServiceResponse response) throws FMEWebServiceException
   {
     throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
          helper_.getResourceBundle().getMessage(418014, new Object[0]) );
   }
   
   
}

// End RestWorkspaceDatasetRequest.java
