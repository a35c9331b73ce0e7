package COM.elrolix.webservices.fmerest.v2.resources.core.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.validation.CustomValidationStep;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Helper class containing common validation routines
 *
 * @param <V>    validator type returned for call chaining
 */
@PerRequest
public class Validators<V extends Validators> {

    /**
     * Problems build up across every check in a chain and are reported only by assertValid.
     * Per-request scope gives each request a fresh list.
     */
    protected final List<Problem> problems = new LinkedList<>();

    /**
     * Ensure two objects are the same
     *
     * @param sName  name of the field being compared (same fields reported to client)
     * @param s0     unmutated object
     * @param sN     updated object
     * @return this validator
     */
    public V same(String sName, Object s0, Object sN) {
        // A null updated value counts as "not supplied" and is never compared. A non-null updated
        // value with a null original is recorded as an immutable problem.
        if (sN != null && !Objects.equals(s0, sN))
            problems.add(Problem.of(sName, Reason.immutable, s0, sN));
        return (V) this;
    }

    /**
     * Perform custom validation
     * 
     * @param <T>     Type of the existing bean
     * @param bean    bean handed to the custom validation step
     * @param custom  validation step to run
     * @return this validator
     * @throws FMEServerException
     */
    public <T> V custom(T bean, CustomValidationStep custom) throws FMEServerException {
        // The custom step adds to the same list. Any FMEServerException it throws escapes before
        // assertValid can run.
        custom.validate(bean, problems);
        return (V)this;
    }
    /**
     * Ensure a required value is present
     *
     * @param sName   name of the field being compared
     * @param oValue  value that must be present (a collection must not be empty)
     * @return this validator
     */
    public V required(String sName, Object oValue) {
        // An empty collection counts as missing. An empty string does not.
        if (oValue == null || (oValue instanceof Collection && ((Collection)oValue).isEmpty()))
            problems.add(Problem.of(sName, Reason.required));
        return (V)this;
    }

    /**
     * Ensure a value is positive, greater than zero
     *
     * @param sName   name of the field being compared
     * @param value   value to check
     * @return this validator
     */
    public <T extends Number> V positive(String sName, T value) {
        // The value must be non-null. It is compared as a double, so 0 and -1 fail and 0.5 passes.
        if (value.doubleValue() <= 0.0)
            problems.add(Problem.of(sName, Reason.range, value));
        return (V) this;
    }

    /**
     * Ensure a value is restricted to a certain range of values
     *
     * @param sName    name of the field being compared
     * @param value    value to check
     * @param nLow     low limit (inclusive)
     * @param nHigh    high limit (inclusive)
     * @return this validator
     */
    public <T extends Number> V between(String sName, T value, T nLow, T nHigh) {
        // Both limits are inclusive and all values are compared as doubles. For a range of 1 to
        // 10, 10 passes and 10.5 fails. Long values above 2^53 lose precision in the conversion.
        if (value.doubleValue() < nLow.doubleValue() || value.doubleValue() > nHigh.doubleValue())
            problems.add(Problem.of(sName, Reason.range, value, nLow, nHigh));
        return (V) this;
    }

    /**
     * Ensure a simple filename does not contain elements which
     * might be interpreted as directory traversal
     *
     * @param sName    name of the field being compared
     * @param sFileName file name to check
     * @return this validator
     */
    public <T> Validators filename(String sName, String sFileName) {
        if (!IOHelper.isValidFilename(sFileName))
            problems.add(Problem.of(sName, Reason.pattern, sFileName));
        // This returns the raw type rather than V, so the chain continues only with methods
        // declared in this class.
        return this;
    }

    /**
     * Assert everything validated properly
     *
     * @throws IllegalFieldsException
     */
    public void assertValid() throws IllegalFieldsException {
        // Nothing is thrown until this call, so one exception carries every problem found.
        if (!problems.isEmpty())
            throw new IllegalFieldsException(problems);
    }

    /**
     * Attempt to perform bean validation if supported.
     * @param bean     bean that validates itself
     * @return this validator
     */
    public <T extends IBeanValidator> Validators bean(T bean) {
        bean.validate(problems);
        // Like filename, this returns the raw type rather than V.
        return this;
    }
}
