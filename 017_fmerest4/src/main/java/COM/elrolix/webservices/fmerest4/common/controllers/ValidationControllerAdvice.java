package COM.elrolix.webservices.fmerest4.common.controllers;

import org.springframework.validation.DataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Applies to every controller. Binders read and write fields directly, which classes with public
 * fields and no accessors need.
 */
@ControllerAdvice
public class ValidationControllerAdvice {

    // Bind request data to fields directly instead of through setters.
    @InitBinder
    private void activateDirectFieldAccess(DataBinder dataBinder) {
        dataBinder.initDirectFieldAccess();
    }
}
