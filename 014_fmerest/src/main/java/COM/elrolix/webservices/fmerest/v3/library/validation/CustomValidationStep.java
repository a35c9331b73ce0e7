/*
 * Extension point for checks on a T; validate adds each failure found as a Problem to the caller's
 * list.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.util.List;

public abstract class CustomValidationStep<T> {
    public abstract void validate(final T oTarget, final List<Problem> lstProblems) throws FMEServerException;
}
