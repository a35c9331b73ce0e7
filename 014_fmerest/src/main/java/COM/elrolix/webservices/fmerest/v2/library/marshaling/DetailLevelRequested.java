/*
 * Holds the detail level the serializer should use for one request; Jersey creates a fresh
 * instance per request and fills level from the detail query parameter, falling back to low when
 * it is absent.
 */
package COM.elrolix.webservices.fmerest.v2.library.marshaling;

import COM.elrolix.web.marshaling.def.DetailLevel;

import com.sun.jersey.spi.resource.PerRequest;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiParam;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

/**
 * A top level input parameter, used to plug into the appropriate detail level 
 * preference to be used by the serializer.
 */
@PerRequest
@Api("Top level input parameter")
public class DetailLevelRequested
{
    /**
     * Query parameter name bound to level, so a request with ?detail=high asks for full rendering.
     */
    public static final String kParam_DetailLevel = "detail";
    /**
     * Matches the field initializer below, so an absent parameter and a directly constructed
     * instance both mean low detail.
     */
    public static final String kDefault_DetailLevel = "low";
    public static final String kDocString_DetailLevel = "Determines how much detail to render in the response.  Low renders minimal detail (typically only top-level properties are rendered).  High renders all details of the object.  Low detail typically results in faster delivery of content, whereas high detail typically takes longer to deliver.  API users should choose a detail level most appropriate for each scenario.";
    
    /**
     * JAX-RS converts the query string to the DetailLevel enum constant of the same name, and the
     * Swagger docs list only high and low as allowed.
     */
    @SuppressWarnings("javadoc")
    @QueryParam(kParam_DetailLevel)
    @DefaultValue(kDefault_DetailLevel) 
    @ApiParam(value = kDocString_DetailLevel, allowableValues = @ApiAllowableValues(list = {"high", "low"}))
    public DetailLevel level = DetailLevel.low;
}
