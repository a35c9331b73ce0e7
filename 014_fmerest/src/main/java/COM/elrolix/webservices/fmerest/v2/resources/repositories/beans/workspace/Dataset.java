/*
 * Wraps an FME Server dataset so the marshaller can emit it as a "dataset" element, with each
 * getter reading through to the wrapped object when it is called instead of copying values.
 * Properties and feature types are wrapped again by their own factories on every call. Callers
 * obtain instances through create, which turns a null dataset into a null bean.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Representation of {@link IFMEDataset} for marshalling.
 */
@Marshal(name = "dataset")
public class Dataset
{
	/**
	 * All values without setters and initialized in the constructor.
	 */
	private final IFMEDataset original;

	protected Dataset(IFMEDataset original)
	{
		this.original = original;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static Dataset create(IFMEDataset original)
	{
		// This is the only null guard; the getters assume original is non-null.
		return original == null ? null : new Dataset(original);
	}

	@ApiModelProperty(value = "Unique name of the dataset", required = true)
	public String getName()
	{
		return original.getName();
	}

	@Wrapped(child = "property", dialect = SyntaxDialect.CollectionWrapped)
	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "Properties defined for this dataset", required = true)
	public PropertyAccessor getProperties()
	{
		// A new PropertyAccessor wrapper is built on each call, so nothing is cached here.
		return PropertyAccessor.create(original.getPropertyAccessor());
	}

	public String getFormat()
	{
		return original.getFormat();
	}

	@Marshal(name = "featuretypes")
	@Hide(detail = DetailLevel.low)
	@ApiModelProperty(value = "FME feature types belonging to this dataset", required = true)
	public FeatureTypesList getFeatureTypes()
	{
		// FeatureTypesList.create propagates null, so a dataset with no feature type collection
		// yields null rather than an empty list.
		return FeatureTypesList.create(original.getFeatureTypes());
	}

	public String getLocation()
	{
		return original.getLocation();
	}

	public boolean isSource()
	{
		return original.isSource();
	}
}
