package COM.elrolix.webservices.fmerest4.common.except;

import COM.elrolix.fmeserver.api.FMEServerException;

/**
 * Runtime exception that wraps an {@link FMEServerException}.
 */
public class FMEServerRuntimeException extends RuntimeException
{
    /**
     * Constructs a new instance of FMEServerRuntimeException.
     * @param e The {@link FMEServerException} that was thrown.
     */
    public FMEServerRuntimeException(FMEServerException e)
    {
        // Lets a checked FMEServerException pass through code that cannot declare it.
        // FMEServerExceptionHandler unwraps the cause to choose the HTTP status.
        super(e);
    }

    /**
     * Constructs a new instance of FMEServerRuntimeException.
     * @param type The {@link FMEServerException.FMEServerExceptionType}.
     * @param msg The message.
     */
    public FMEServerRuntimeException(FMEServerException.FMEServerExceptionType type, String msg)
    {
        this(new FMEServerException(type, msg));
    }
}
