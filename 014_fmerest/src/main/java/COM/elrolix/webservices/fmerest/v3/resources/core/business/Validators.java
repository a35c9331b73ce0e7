/*
 * Accumulates validation problems through chained checks, then reports them all at once. Each
 * check appends a Problem to the shared list instead of throwing and returns this cast to V, so
 * subclasses can chain their own checks. At the end, assertValid throws IllegalFieldsException
 * carrying every collected problem. Jersey makes a new instance per request, so problems do not
 * carry over between requests.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalFieldsException;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.library.validation.CustomValidationStep;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

@PerRequest
public class Validators<V extends Validators>
{
    protected final List<Problem> problems = new LinkedList<Problem>();

    public V same(String name, Object s0, Object sN)
    {
        // A null new value counts as unchanged. A new value with a null s0 is a problem.
        if (sN != null && !Objects.equals(s0, sN))
            problems.add(Problem.of(name, Reason.immutable, s0, sN));
        return (V)this;
    }

    public <T> V custom(T bean, CustomValidationStep custom) throws FMEServerException
    {
        // The step writes into the same list, so its problems are reported by assertValid together
        // with those from the built-in checks.
        custom.validate(bean, problems);
        return (V)this;
    }

    public V required(String sName, Object oValue)
    {
        // Null or an empty collection counts as missing; an empty string or an empty map passes,
        // unlike with isNotEmpty.
        if (oValue == null || (oValue instanceof  Collection && ((Collection) oValue).isEmpty()))
            problems.add(Problem.of(sName, Reason.required));
        return (V)this;
    }

    public V isNotEmpty(String sName, String oValue)
    {
        // isBlank treats null, empty and whitespace-only strings as missing.
        if (StringUtils.isBlank(oValue))
            problems.add(Problem.of(sName, Reason.required));
        return (V)this;
    }

    public <T> V isNotEmpty(String name, List<T> list)
    {
        // A null list throws NullPointerException rather than being recorded as missing.
        if (list.isEmpty())
            problems.add(Problem.of(name, Reason.required));
        return (V)this;
    }

    public <T> V isNotEmpty(String name, Map<T, T> list)
    {
        if (list.isEmpty())
            problems.add(Problem.of(name, Reason.required));
        return (V)this;
    }

    public <T extends Number> V positive(String name, T number)
    {
        // Compared as double, so 0.5 passes while 0 and any negative fail.
        if (number.doubleValue() <= 0) {
            problems.add(Problem.of(name, Reason.range, number));
        }

        return (V) this;
    }

    public <T extends Number> V between(String name, T number, T lower, T upper)
    {
        // Bounds are inclusive: with lower 1 and upper 10, both 1 and 10 pass and 11 fails.
        if (number.doubleValue() < lower.doubleValue() || number.doubleValue() > upper.doubleValue()) {
            problems.add(Problem.of(name, Reason.range, number, lower, upper));
        }

        return (V) this;
    }

    public <T> Validators filename(String sName, String sFileName)
    {
        // A name that IOHelper rejects is recorded as a pattern problem along with the offending
        // value.
        if(! IOHelper.isValidFilename(sFileName))
            problems.add(Problem.of(sName, Reason.pattern, sFileName));
        return this;
    }

    public void assertValid() throws IllegalFieldsException
    {
        // Throws only after all checks have run, so the caller sees every problem together rather
        // than only the first.
        if (! problems.isEmpty())
            throw new IllegalFieldsException(problems);
    }
    
    public <T extends IBeanValidator> Validators bean(T bean)
    {
        // The bean adds its own problems to the shared list, as with custom.
        bean.validate(problems);
        return this;
    }
}
