/*
 * Accumulates field validation problems for one request: chainable checks each append a Problem to
 * a shared list instead of throwing, and assertValid, called last, throws one exception that
 * carries them all. The self-typed parameter V lets subclasses chain their own checks after these.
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

/**
 * Provides utility methods.  Each of these will assert the problem to the list
 * {@link #problems}, then skip forward to the next validation.  If any problems exist in this list,
 * {@link #assertValid()} throws an exception holding the fields with problems.
 */
@PerRequest
public class Validators<V extends Validators> {
   
   /**
    * Shared by every check and by the custom and bean steps, which add to it directly; nothing in
    * this class clears it.
    */
   protected final List<Problem> problems = new LinkedList<Problem>();
   
   public V same(String name, Object sOriginal, Object sUpdated) {
      // A null update means the field was left out and passes; sOriginal must not be null when
      // sUpdated is set. For example, original "a" and updated "b" record an immutable problem.
      if (sUpdated != null && !sOriginal.equals(sUpdated))
         problems.add(Problem.of(name, Reason.immutable, sOriginal, sUpdated));
      return (V)this;
   }
   
   public <T> V custom(T bean, CustomValidationStep custom) throws FMEServerException {
      custom.validate(bean, problems);
      return (V)this;
   }

   public V required(String sName, Object oValue) {
      // An empty collection counts as missing, but an empty string does not.
      if (oValue == null || oValue instanceof Collection && ((Collection)oValue).isEmpty())
         problems.add(Problem.of(sName, Reason.required));
      return (V)this;
   }
   
   public <T extends Number> V positive(String name, T number) {
      // Compared as a double, so zero and negatives fail; for example 0 records a range problem
      // carrying the value.
      if (number.doubleValue() <= 0)
         problems.add(Problem.of(name, Reason.range, number));
      return (V)this;
   }
   
   public <T extends Number> V between(String name, T number, T lower, T upper) {
      // Bounds are inclusive: with lower 1 and upper 10, both 1 and 10 pass and 11 fails.
      if (number.doubleValue() < lower.doubleValue() || number.doubleValue() > upper.doubleValue())
         problems.add(Problem.of(name, Reason.range, number, lower, upper));
      return (V)this;
   }
   
   public <T> Validators filename(String sName, String sFileName) { 
      if (!IOHelper.isValidFilename(sFileName)) 
         problems.add(Problem.of(sName, Reason.pattern, sFileName)); 
      return this; 
   }
   
   public void assertValid() throws IllegalFieldsException {
      if (!problems.isEmpty())
         throw new IllegalFieldsException(problems);
   }
   
   public <T extends IBeanValidator> Validators bean(T bean) {
      bean.validate(problems);
      return this;
   }
}
