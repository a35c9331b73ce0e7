/*
 * Serves read-only REST views of a dataset list, drilling from the whole list down to one dataset,
 * its feature types, one feature type, its attributes and one attribute, plus property
 * sub-resources for a dataset or a feature type. Each handler resolves its path segments in order
 * through three private lookup helpers: dataset first, then feature type within that dataset, then
 * attribute within that feature type. The first name that is not found stops the chain with a
 * NotFoundException naming it. The only state is the DatasetsList passed to the constructor, which
 * every request reads and no handler here reassigns; found objects become the entity of a 200
 * response.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories;

import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.PropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Attribute;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Dataset;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.DatasetsList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.FeatureType;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.examples.RepositoryExampler;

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

/**
 * The class-level media types apply to every handler below, so each entity is serialized as JSON
 * or XML depending on what the client accepts.
 */
@Api(value = "", description = "Datasets")
@Produces( {"application/json", "application/xml"} )
@Consumes( {"application/json", "application/xml"} )
public class DatasetSetResource
{
	// The collection every lookup starts from; being final, one instance always serves the same
	// list object.
	private final DatasetsList datasetsset;

	public DatasetSetResource(DatasetsList datasets) {
		// The list is kept by reference exactly as passed in, with no null check, so the caller
		// decides what every request will see.
		this.datasetsset = datasets;
	}

    @ApiOperation(value = "Retrieve datasets", notes = "Retrieves a list of datasets associated with a repository item.",
            response = Dataset.class, responseContainer = "List", exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value =
    {
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class)
        ,
        @ApiResponse(code = 200, message = "Success.  The datasets is rendered in the response body.")
    })
    @GET
    public Response list()
    {
        // Returns the whole DatasetsList object as the entity, unfiltered, so its serialized form
        // is exactly what clients receive as the list.
        return Response.ok(datasetsset).build();
    }

	// Shared by every handler that names a dataset; it either returns the match or throws, so
	// callers never receive null. Example: for "roads" with no match, the message reads: The
	// dataset "roads" does not exist.
	private Dataset acquireDataset(String sDataSet){

		Dataset dataset = this.datasetsset.lookup(sDataSet);
		if (dataset != null)
			return dataset;
		// The name goes both into the message and as a separate exception argument; the
		// annotations document this case as a 404 with a BaseResponseNode body.
		throw new NotFoundException(
                MessageFormat.format(
                        "The dataset \"{0}\" does not exist", sDataSet), sDataSet);
	}

    @ApiOperation(value = "Retrieve information about a dataset", notes = "Retrieves information about a dataset.",
            response = Dataset.class, exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value =
    {
        @ApiResponse(code = 404, message = "The repository, item, or dataset does not exist.", response = BaseResponseNode.class)
        ,
        @ApiResponse(code = 200, message = "Success.  The specified dataset is rendered in the response body.")
    })
    @GET
    @Path("/{dataset}")
    public Response dataset(
            @ApiParam(value = "Name of the dataset.")
            @PathParam("dataset") String sDataSet)
    {
		return Response.ok(acquireDataset(sDataSet)).build();
    }
    
    
    @ApiOperation(value = "Retrieve feature types", notes = "Retrieves the feature types of a dataset.", 
            response = FeatureType.class, responseContainer = "List", exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value =
    {
        @ApiResponse(code = 404, message = "The repository, item, or dataset does not exist.", response = BaseResponseNode.class)
        ,
        @ApiResponse(code = 200, message = "Success.  The feature types is rendered in the response body.")
    })
    @GET
    @Path("/{dataset}/featuretypes")
    public Response featuretypes(
            @ApiParam(value = "Name of the dataset.")
            @PathParam("dataset")  String sDataSet)
    {
		// The dataset is resolved first, so an unknown dataset name fails before any feature type
		// is read; the feature type collection is then returned whole.
		return Response.ok(acquireDataset(sDataSet).getFeatureTypes()).build();
    }
    
	// The name is resolved only against the given dataset's feature types, and a null lookup
	// result becomes a NotFoundException rather than an empty response.
	private FeatureType acquireFeatureType(Dataset dataset, String sFeatureType){

		FeatureType ft = dataset.getFeatureTypes().lookup(sFeatureType);

		if (ft != null)
			return ft;
		throw new NotFoundException(
                MessageFormat.format(
                        "The feature type \"{0}\" does not exist", sFeatureType), sFeatureType);
	}
	
    @ApiOperation(value = "Retrieve information about a feature type", 
            notes = "Retrieves information about a feature type of a dataset.",
            response = FeatureType.class, exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value =
    {
        @ApiResponse(code = 404, message = "The repository, item, dataset, or feature type does not exist.", response = BaseResponseNode.class)
        ,
        @ApiResponse(code = 200, message = "Success.  The specified feature type is rendered in the response body.")
    })
    @GET
    @Path("/{dataset}/featuretypes/{feature}")
    public Response featuretypes(
            @ApiParam(value = "Name of the dataset.")
            @PathParam("dataset") String sDataSet,
            @ApiParam(value = "Name of the feature type.")
            @PathParam("feature") String sFeatureType)
    {
		// Arguments evaluate inside-out, dataset then feature type. Example: for GET
		// /roads/featuretypes/lines, a missing "roads" throws the dataset error and "lines" is
		// never looked up.
		return Response.ok(acquireFeatureType(acquireDataset(sDataSet), sFeatureType)).build();
    }


    @ApiOperation(value = "Retrieve all attributes of a feature type", notes = "Retrieves the attributes of a dataset feature type.", 
           response = Attribute.class, responseContainer = "List" , exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value =
    {
        @ApiResponse(code = 404, message = "The repository, item, dataset or feature type does not exist.", response = BaseResponseNode.class)
        ,
        @ApiResponse(code = 200, message = "Success.  The feature type attributes is rendered in the response body.")
    })
    @GET
    @Path("/{dataset}/featuretypes/{feature}/attributes")
    public Response featuretype_attributes(
            @ApiParam(  value = "Name of the dataset."    )
            @PathParam("dataset") String sDataSet,
            @ApiParam(  value = "Feature type from which to retrieve attributes.")
            @PathParam("feature") String sFeatureType)
    {
		// Uses the same two-step resolution as the single feature type handler, then returns that
		// feature type's attribute collection whole.
		return Response.ok(acquireFeatureType(acquireDataset(sDataSet), sFeatureType).getAttributes()).build();
    }

	// Third and last lookup level; like the other two, it turns a null lookup result into a
	// NotFoundException carrying the attribute name.
	private Attribute acquireAttribute(FeatureType ft, String sAttribute){

		Attribute attr = ft.getAttributes().lookup(sAttribute);

		if (attr != null)
			return attr;
		throw new NotFoundException(
                MessageFormat.format(
                        "The feature type attribute \"{0}\" does not exist", sAttribute), sAttribute);
	}

    @ApiOperation(value = "Retrieve a single attribute of a feature type", notes = "Retrieves a single attribute of a dataset feature type.", 
           response = Attribute.class, exampleGenerator = RepositoryExampler.class)
    @ApiResponses(value =
    {
        @ApiResponse(code = 404, message = "The repository, item, dataset, feature, or attribute does not exist.", response = BaseResponseNode.class)
        ,
        @ApiResponse(code = 200, message = "Success.  The specified feature type attribute is rendered in the response body.")
    })
    @GET
    @Path("/{dataset}/featuretypes/{feature}/attributes/{attribute}")
    public Response featuretype_attribute_detail(
            @ApiParam(  value = "Name of the dataset."    )
            @PathParam("dataset") String sDataSet,
            @ApiParam(  value = "Name of the feature type from which to retrieve the attribute.")
            @PathParam("feature") String sFeatureType,
            @ApiParam(  value = "Name of the attribute to retrieve.")
            @PathParam("attribute") String sAttribute)
    {
		// Three nested lookups run dataset, feature type, attribute; for
		// /roads/featuretypes/lines/attributes/width the 404 message names only the first of
		// roads, lines or width that is missing.
		return Response.ok(acquireAttribute(acquireFeatureType(acquireDataset(sDataSet), sFeatureType), sAttribute)).build();
    }
    
    // Having @Path but no HTTP method annotation makes this a JAX-RS sub-resource locator: the
    // returned PropertyAccessorResource handles the rest of the request under /properties. The
    // dataset is resolved while locating, so an unknown name fails before the accessor is built.
    @ApiOperation(value = "Property Accessor", response = PropertyAccessorResource.class, exampleGenerator = RepositoryExampler.class)
    @Path("/{dataset}/properties")
    public PropertyAccessorResource properties(
            @ApiParam(value = "The name of the dataset.")
            @PathParam("dataset") String sDataSet)
    {
		return new PropertyAccessorResource(acquireDataset(sDataSet).getProperties());
    }
    
    @ApiOperation(value = "Feature Types Property Accessor", response = PropertyAccessorResource.class,
            exampleGenerator = RepositoryExampler.class)
    @Path("/{dataset}/featuretypes/{feature}/properties")
    public PropertyAccessorResource featuretype_properties(
            @ApiParam(value = "Name of the dataset.")
            @PathParam("dataset") String sDataSet,
            @ApiParam(value = "Name of the feature type.")
            @PathParam("feature") String sFeatureType)
    {
		// Same locator pattern, scoped to one feature type's properties; both the dataset and the
		// feature type names must resolve before the accessor exists.
		return new PropertyAccessorResource(acquireFeatureType(acquireDataset(sDataSet), sFeatureType).getProperties());
    }
}
