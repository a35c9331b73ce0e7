/*
 * Wraps the job ID returned for a queued asynchronous submission so that it is marshaled as a
 * "result" object whose one property is that required ID.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.web.marshaling.annotation.CharCase;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.CharacterCase;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The answer to an asynchronous job submission: the ID the server gave the queued job.
 */
@ApiModel( value = "AsyncJobResult", description = "The ID of a submitted job" )
@Marshal( name = "result" )
public class AsyncJobResult {

    /**
     * Set once in the constructor and never changed, because the bean has no setter.
     */
    private final long id_;

    public AsyncJobResult(long id) {
        id_ = id;
    }

    @CharCase( CharacterCase.LowerCase )
    @ApiModelProperty( value = "Unique identifier of the submitted job", required = true )
    public long getID() {
        return id_;
    }
}
