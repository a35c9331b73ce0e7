package COM.elrolix.webservices.fmerest4.common.except;

import COM.elrolix.webservices.security.HTTPAuthorization;

import java.util.List;

/**
 * The exception used to challenge the client with authentication schemes that
 * the server accepts.
 */
public class ChallengeException extends RuntimeException
{
    /**
     * Stored as passed, not copied. Package-private getter so the handler in this package can read
     * it to build the challenge headers.
     */
    private final List<HTTPAuthorization.Scheme> schemes_;

    /**
     * Constructs a new instance of ChallengeException
     * @param schemes The schemes to challenge the client with.
     */
    public ChallengeException(List<HTTPAuthorization.Scheme> schemes)
    {
        schemes_ = schemes;
    }

    /**
     * Returns the schemes that will be used to challenge the client.
     * @return The schemes that will be used to challenge the client.
     */
    List<HTTPAuthorization.Scheme> getSchemes()
    {
        return schemes_;
    }
}
