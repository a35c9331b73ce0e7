/*
 * Holds a heat map of values keyed by timestamp for a response body; the private constructor
 * forces creation through create, which stores the passed map itself rather than a copy.
 */
package COM.elrolix.webservices.fmerest4.schedules.models;

import io.swagger.annotations.ApiModelProperty;

import java.time.OffsetDateTime;
import java.util.Map;

public class IntervalHeatMapResponse {

    @ApiModelProperty(value = "Heat map data object", required = true)
    public final Map<OffsetDateTime, Double> heatMap;


    private IntervalHeatMapResponse(Map<OffsetDateTime, Double> heatMap) {
        this.heatMap = heatMap;
    }

    public static IntervalHeatMapResponse create(Map<OffsetDateTime, Double> heatMap) {
        return new IntervalHeatMapResponse(heatMap);
    }

}
