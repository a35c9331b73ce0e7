/*
 * Serves read-only JSON views of a repository item's datasets from a DatasetsList handed in at
 * construction, drilling down by path from dataset to feature type to attribute. Each level is
 * resolved by a private acquire helper that looks the name up in its parent's collection and
 * throws NotFoundException when the lookup yields null, and the endpoints nest these helpers so
 * the outer level is checked first. Two methods without an HTTP verb instead hand the properties
 * of a dataset or feature type to a PropertyAccessorResource, which handles the rest of the
 * request.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories;

import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.PropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Attribute;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Dataset;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.DatasetsList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.FeatureType;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.examples.RepositoryExampler;

import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Api(value = "", description = "Datasets")
@Produces("application/json")
@Consumes("application/json")
public class DatasetSetResource {

    /**
     * Source of every lookup in this class; it is set once in the constructor and never replaced,
     * so one instance always answers for the same dataset list.
     */
    private final DatasetsList datasetsset;

    public DatasetSetResource( final DatasetsList datasets ) {
        datasetsset = datasets;
    }

    @ApiOperation( value = "Retrieve datasets",
            notes = "Retrieves a list of datasets associated with a repository item.",
            response = Dataset.class,
            responseContainer = "List",
            exampleGenerator = RepositoryExampler.class )
    @ApiResponses(value = {
            @ApiResponse( code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class ),
            @ApiResponse( code = 200, message = "Success.  The list of datasets is rendered in the response body." ) } )
    @GET
    public Response list() {
        // The whole list is returned as the entity and turned into JSON by the provider chosen
        // through @Produces; no lookup happens, so this endpoint never throws NotFoundException
        // itself.
        return Response.ok( datasetsset ).build();
    }

    /**
     * Resolves a dataset name or fails; every endpoint below starts here, so an unknown dataset
     * name yields the dataset error no matter how deep a path was requested.
     */
    private Dataset acquireDataset( final String sDataSet ) {

        Dataset dataset = datasetsset.lookup( sDataSet );

        if( dataset != null ) {
            return dataset;
        }

        // Double quotes pass through MessageFormat unchanged, so for the name roads the message
        // reads: The dataset "roads" does not exist; a single quote in this pattern would need
        // doubling.
        throw new NotFoundException( MessageFormat.format( "The dataset \"{0}\" does not exist", sDataSet ), sDataSet );
    }

    @ApiOperation( value = "Retrieve information about a dataset",
            notes = "Retrieves information about a dataset associated with a repository item.",
            response = Dataset.class,
            exampleGenerator = RepositoryExampler.class )
    @ApiResponses(value = {
            @ApiResponse( code = 404, message = "The repository, item, or dataset does not exist.", response = BaseResponseNode.class ),
            @ApiResponse( code = 200, message = "Success.  Information about the dataset is rendered in the response body." ) } )
    @GET
    @Path("/{dataset}")
    public Response dataset( @ApiParam( value = "Name of the dataset." ) @PathParam("dataset") final String sDataSet ) {
        return Response.ok( acquireDataset( sDataSet ) ).build();
    }

    @ApiOperation( value = "Retrieve feature types",
            notes = "Retrieves the feature types of a dataset associated with a repository item.",
            response = FeatureType.class,
            responseContainer = "List",
            exampleGenerator = RepositoryExampler.class )
    @ApiResponses(value = {
            @ApiResponse( code = 404, message = "The repository, item, or dataset does not exist.", response = BaseResponseNode.class ),
            @ApiResponse( code = 200, message = "Success.  The feature types are rendered in the response body." ) } )
    @GET
    @Path("/{dataset}/featuretypes")
    public Response featuretypes( @ApiParam( value = "Name of the dataset." ) @PathParam("dataset") final String sDataSet ) {
        // Returns the dataset's whole feature type collection rather than a single entry.
        return Response.ok( acquireDataset( sDataSet ).getFeatureTypes() ).build();
    }

    /**
     * Same pattern as acquireDataset, one level down: the caller must pass a dataset that is
     * already resolved, which is why every caller wraps acquireDataset inside this call.
     */
    private FeatureType acquireFeatureType( Dataset dataset, final String sFeatureType ) {

        FeatureType ft = dataset.getFeatureTypes().lookup( sFeatureType );

        if( ft != null ) {
            return ft;
        }

        throw new NotFoundException( MessageFormat.format( "The feature type \"{0}\" does not exist", sFeatureType ),
                sFeatureType );
    }

    @ApiOperation( value = "Retrieve information about a feature type",
            notes = "Retrieves information about a feature type of a dataset that is associated with a repository item.",
            response = FeatureType.class,
            exampleGenerator = RepositoryExampler.class )
    @ApiResponses(value = {
            @ApiResponse( code = 404, message = "The repository, item, dataset, or feature type does not exist.", response = BaseResponseNode.class ),
            @ApiResponse( code = 200, message = "Success.  Information about the feature type is rendered in the response body." ) } )
    @GET
    @Path("/{dataset}/featuretypes/{feature}")
    public Response featuretypes( @ApiParam( value = "Name of the dataset." ) @PathParam("dataset") final String sDataSet,
                                  @ApiParam( value = "Name of the feature type." ) @PathParam("feature") final String sFeatureType ) {
        // Arguments are evaluated innermost first: for /roads/featuretypes/x with no roads
        // dataset, the dataset error is thrown before the feature type is ever looked up.
        return Response.ok( acquireFeatureType( acquireDataset( sDataSet ), sFeatureType ) ).build();
    }

    @ApiOperation( value = "Retrieve all attributes of a feature type",
            notes = "Given a repository item and dataset, retrieves the attributes of a feature type.",
            response = Attribute.class,
            responseContainer = "List",
            exampleGenerator = RepositoryExampler.class )
    @ApiResponses(value = {
            @ApiResponse( code = 404, message = "The repository, item, dataset or feature type does not exist.", response = BaseResponseNode.class ),
            @ApiResponse( code = 200, message = "Success.  The feature type attributes are rendered in the response body." ) } )
    @GET
    @Path("/{dataset}/featuretypes/{feature}/attributes")
    public Response featuretype_attributes( @ApiParam( value = "Name of the dataset." ) @PathParam("dataset") final String sDataSet,
                                            @ApiParam( value = "Feature type from which to retrieve attributes." ) @PathParam("feature") final String sFeatureType ) {
        return Response.ok( acquireFeatureType( acquireDataset( sDataSet ), sFeatureType ).getAttributes() ).build();
    }

    /**
     * Third level of the same lookup: a null from the feature type's attributes collection is
     * turned into NotFoundException carrying the attribute name.
     */
    private Attribute acquireAttribute( FeatureType ft, final String sAttribute ) {

        Attribute attr = ft.getAttributes().lookup( sAttribute );

        if( attr != null ) {
            return attr;
        }

        throw new NotFoundException( MessageFormat.format( "The feature type attribute \"{0}\" does not exist", sAttribute ), sAttribute );
    }

    @ApiOperation( value = "Retrieve a single attribute of a feature type",
            notes = "Given a repository item and dataset, retrieves a single attribute of a feature type.",
            response = Attribute.class,
            exampleGenerator = RepositoryExampler.class )
    @ApiResponses(value = {
            @ApiResponse( code = 404, message = "The repository, item, dataset, feature, or attribute does not exist.", response = BaseResponseNode.class ),
            @ApiResponse( code = 200, message = "Success.  The specified feature type attribute is rendered in the response body." ) } )
    @GET
    @Path("/{dataset}/featuretypes/{feature}/attributes/{attribute}")
    public Response featuretype_attribute_detail( @ApiParam( value = "Name of the dataset." ) @PathParam("dataset") final String sDataSet,
                                                  @ApiParam( value = "Name of the feature type from which to retrieve the attribute." ) @PathParam("feature") final String sFeatureType,
                                                  @ApiParam( value = "Name of the attribute to retrieve." ) @PathParam("attribute") final String sAttribute ) {
        // Three lookups run in the order dataset, feature type, attribute, and the first one that
        // finds nothing ends the request with its own message.
        return Response.ok( acquireAttribute( acquireFeatureType( acquireDataset( sDataSet ), sFeatureType ), sAttribute ) ).build();
    }

    @ApiOperation( value = "Property Accessor", response = PropertyAccessorResource.class, exampleGenerator = RepositoryExampler.class )
    @Path( "/{dataset}/properties" )
    public PropertyAccessorResource properties( @ApiParam( value = "The name of the dataset." ) @PathParam("dataset") String sDataSet ) {

        // The dataset is resolved before the accessor is built, so an unknown dataset fails here
        // and the accessor never sees the request.
        return new PropertyAccessorResource( acquireDataset( sDataSet ).getProperties() );
    }

    @ApiOperation( value = "Feature Types Property Accessor", response = PropertyAccessorResource.class, exampleGenerator = RepositoryExampler.class )
    @Path( "/{dataset}/featuretypes/{feature}/properties" )
    public PropertyAccessorResource featuretype_properties( @ApiParam( value = "Name of the dataset." ) @PathParam("dataset") String sDataSet,
                                                            @ApiParam( value = "Name of the feature type." ) @PathParam("feature") String sFeatureType ) {

        // Feature type properties go through the same two checks as the single feature type
        // endpoint before the accessor is created.
        return new PropertyAccessorResource( acquireFeatureType( acquireDataset( sDataSet ), sFeatureType ).getProperties() );
    }
}
