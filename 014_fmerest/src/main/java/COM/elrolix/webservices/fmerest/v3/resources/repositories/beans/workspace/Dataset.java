/*
 * Wraps a server dataset as a read-only bean whose getters forward to it on each call; the
 * properties and feature types getters build fresh wrapper objects every time, with
 * FeatureTypesList in turn wrapping each feature type as a FeatureType bean.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name="dataset")
public class Dataset
{
    protected Dataset(IFMEDataset original)
    {
        this.original = original;
    }

    public static Dataset create(IFMEDataset original)
    {
        // Maps a null dataset to null instead of a wrapper.
        return (original != null) ? new Dataset(original) : null;
    }

    @ApiModelProperty(value="Unique name of the dataset", required=true)
    public String getName()
    {
        return original.getName();
    }
    
    @Wrapped(child="property", dialect=SyntaxDialect.CollectionWrapped)
    @ApiModelProperty(value="Properties defined for this dataset", required=true)
    public PropertyAccessor getProperties()
    {
    	return PropertyAccessor.create(original.getPropertyAccessor());
    }
    
    public String getFormat()
    {
        return original.getFormat();
    }

    /**
     * Returns null when the dataset reports no feature type collection, since
     * FeatureTypesList.create passes null through.
     */
    @Marshal(name="featuretypes")
    @ApiModelProperty(value="FME feature types belonging to this dataset", required=true)
    public FeatureTypesList getFeatureTypes()
    {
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

    private final IFMEDataset original;
}
