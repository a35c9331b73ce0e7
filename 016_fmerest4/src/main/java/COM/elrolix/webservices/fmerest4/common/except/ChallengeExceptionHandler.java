/*
 * Turns a ChallengeException thrown from any controller into an empty 401 response that advertises
 * the authentication schemes the exception carries.
 */
package COM.elrolix.webservices.fmerest4.common.except;

import COM.elrolix.webservices.fmerest4.common.models.ErrorResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class ChallengeExceptionHandler extends ResponseEntityExceptionHandler
{
    @ExceptionHandler(ChallengeException.class)
    public ResponseEntity<ErrorResponse> handleChallengeException(ChallengeException e)
    {
        var response = ResponseEntity.status(HttpStatus.UNAUTHORIZED);
        // Adds one WWW-Authenticate header per scheme, in list order, each naming the scheme with
        // a fixed realm; a list of basic and fmetoken gives two headers.
        e.getSchemes()
                .forEach(x -> response.header("WWW-Authenticate", x.name() + " realm=\"FME Server Authentication\""));
        return response.build();
    }
}
