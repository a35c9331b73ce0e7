/*
 * Re-keys a timestamp heat map by day of month for a response body; create builds the new map and
 * the private constructor stores it.
 */
package COM.elrolix.webservices.fmerest4.schedules.models;

import io.swagger.annotations.ApiModelProperty;

import java.time.OffsetDateTime;
import java.util.Map;
import java.util.stream.Collectors;

public class MonthlyHeatMapResponse {

    @ApiModelProperty(value = "Heat map data object", required = true)
    public final Map<Integer, Double> heatMap;


    private MonthlyHeatMapResponse(Map<Integer, Double> heatMap) {
        this.heatMap = heatMap;
    }

    /**
     * Each key becomes the day of month in that timestamp's own offset, 1 to 31; two entries on
     * the same day, such as the 5th of two months, make Collectors.toMap throw
     * IllegalStateException.
     */
    public static MonthlyHeatMapResponse create(Map<OffsetDateTime, Double> heatMap) {
        return new MonthlyHeatMapResponse(
                heatMap.entrySet().stream()
                        .collect(Collectors.toMap(
                                e -> e.getKey().getDayOfMonth(),
                                e -> e.getValue()))
        );
    }

}
