package COM.elrolix.webservices.fmerest.v3.resources.configuration.migration.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Container class to represent the ID of a Migration Task.
 *
 * <h3>Example</h3><pre><code class='prettyprint'>
 * {@code
 * {
 *     "id": 1234
 * }
 * }
 * </code></pre>
 */
@Marshal(name = "result")
public class TaskResult
{
    // Type: long
    // Example: 1234
    // Required: Yes
    // Description: The server-assigned unique identifier for the migration task used to access its results
    @ApiModelProperty(value = "The server-assigned unique identifier for the migration task used to access its results.",
                      required = true)
    public long id;

    /**
     * The id is stored as given with no range check, so 0 or negative values pass through. The
     * field is public and can change later.
     */
    public TaskResult(long id)
    {
        this.id = id;
    }
}
