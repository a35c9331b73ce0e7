/*
 * Carries the engine count and engine names for a stream, copied field for field from the
 * service-layer type of the same name.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class StreamEngineInfo
{
    @ApiModelProperty(value = "Number of engines assigned to the stream")
    public int count;

    @ApiModelProperty(value = "List of engine names assigned to the stream")
    public List<String> names;

    public StreamEngineInfo(
            int count,
            List<String> names)
    {
        this.count = count;
        this.names = names;
    }

    /**
     * Null in gives null out; count is taken as given rather than recomputed from names, and the
     * names list reference is shared, not copied.
     */
    public static StreamEngineInfo fromService(COM.elrolix.fmeserver.services.streams.StreamEngineInfo engines)
    {
        if (engines == null)
        {
            return null;
        }
        return new StreamEngineInfo(
                engines.count,
                engines.names
        );
    }
}
