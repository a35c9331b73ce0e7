/*
 * Published parameter of type GEOMETRY_PICK that parses its option strings once, at construction,
 * into a list of allowed geometry types and an optional map of four base-map bounds, and reports
 * both for marshalling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Marshal
@ApiModel("Geometry Pick Parameter")
public class GeometryPickParameter extends BasicParameter
{
    /**
     * Starts empty, so getGeometryTypes never returns null, even when no GEOM_TYPE option is
     * present.
     */
    private List<String> geometryTypes_ = new ArrayList<>();
    /**
     * Stays null when no INITIAL_BOUNDS option is present or when its value cannot be parsed.
     */
    private Map<String, Double> initialBounds_;

    private static final String kGeomTypePrefix = "GEOM_TYPE:";
    private static final String kInitialBoundsPrefix = "INITIAL_BOUNDS:";
    
    protected GeometryPickParameter(
        IFMEParameter original,
        ParameterFactory.Types type) {
        super(original, type);
        // Options are scanned in order, so a later option with the same prefix replaces the result
        // of an earlier one.
        for (String option : original.getOptionsList()) {
            if (option.startsWith(kGeomTypePrefix)) {
                this.geometryTypes_ = parseGeometryTypes(option);
            } else if (option.startsWith(kInitialBoundsPrefix)) {
                this.initialBounds_ = parseInitialBounds(option);
            }
        }
    }

    private List<String> parseGeometryTypes(String option) {
        option = option.substring(kGeomTypePrefix.length());
        // The prefix is stripped and the rest is split on commas; the result is a fixed-size list
        // backed by the split array.
        return Arrays.asList(option.split(","));
    }

    private Map<String, Double> parseInitialBounds(String option) {
        option = option.substring(kInitialBoundsPrefix.length());
        List<String> initialBoundsList = Arrays.asList(option.split(","));
        // Exactly four comma-separated numbers are required, in top, left, bottom, right order;
        // for example, INITIAL_BOUNDS:50,-120,40,-110 gives topLatitude 50, leftLongitude -120,
        // bottomLatitude 40 and rightLongitude -110, while three values give null.
        if (initialBoundsList.size() != 4) {
            return null;
        }

        try {
            Map<String, Double> initialBounds = new HashMap<>();
            initialBounds.put("topLatitude", Double.parseDouble(initialBoundsList.get(0)));
            initialBounds.put("leftLongitude", Double.parseDouble(initialBoundsList.get(1)));
            initialBounds.put("bottomLatitude", Double.parseDouble(initialBoundsList.get(2)));
            initialBounds.put("rightLongitude", Double.parseDouble(initialBoundsList.get(3)));
            return initialBounds;
        } catch (NumberFormatException e) {
            // Return null if any of the bounds are invalid numbers.
            return null;
        }
    }
    
    @Override
    @ApiModelProperty(value="Geometry Pick published parameter type", required=true, allowableValues=@ApiAllowableValues(list={"GEOMETRY_PICK"}))
    public ParameterFactory.Types getType() {
        return super.getType();
    }
    
    @ApiModelProperty(value="The allowable geometry types of this published parameter", required=true)
    public List<String> getGeometryTypes() {
        return this.geometryTypes_;
    }

    @ApiModelProperty(value="The optional initial bounds for the display base map of this published parameter")
    public Map<String, Double> getInitialBounds() {
        return this.initialBounds_;
    }

}
