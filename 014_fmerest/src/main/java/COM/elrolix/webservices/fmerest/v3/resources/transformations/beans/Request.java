/*
 * Binds a server transformation request to a bean that marshals its published parameters and its
 * directives. The constructor turns each raw published-parameter value into an IInstance through
 * createPublishedParameter, typed from the workspace's definition when one matches, and keeps it
 * by name in ppmap_. Adding a parameter also writes its raw value back to original_. Both
 * directive beans read and write original_ directly, and their setters copy another request's
 * directives in through apply. A name looked up while a workspace is known, but which that
 * workspace does not define, is recorded as an orphan.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.RawInstance;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A transformation request: the published parameter values and the directives of a job. The
 * values are kept in the wrapped server request (original_), which is what the transformation
 * manager receives; published parameters are bound to the workspace's parameter definitions when
 * the workspace is known.
 */
@ApiModel( value = "Request", description = "A transformation request" )
@Marshal( name = "request" )
public class Request implements IBeanValidator {

	/**
	 * The published parameters of a request by name, in the order given.
	 */
	public static class ParameterMap extends LinkedHashMap<String, IInstance> {
		private static final long serialVersionUID = 1L;

		/**
		 * Filled by createPublishedParameter for every name the workspace lacks. It may hold names
		 * that were never put in the map; orphans() filters those out.
		 */
		private final Set<String> orphans_ = new LinkedHashSet<String>();

		/**
		 * The names of the published parameters that the workspace does not define.
		 */
		public Set<String> orphans() {
			// Intersects the recorded names with the current keys, so only names actually in the
			// map are returned, in the order they were first recorded.
			Set<String> orphans = new LinkedHashSet<String>(orphans_);
			orphans.retainAll(keySet());
			return orphans;
		}
	}

	@Hide
	public final IFMETransformationRequest original_;

	/**
	 * May be null; without it published parameters are kept as raw values.
	 */
	@Hide
	public final IFMEWorkspace workspace_;

	/**
	 * Keyed by parameter name. Putting an existing name replaces its value but keeps the entry's
	 * first position.
	 */
	@Hide
	public final ParameterMap ppmap_ = new ParameterMap();

	private final TMDirectives tmdirectives_;
	private final NMDirectives nmdirectives_;

	protected Request(IFMETransformationRequest original, IFMEWorkspace workspace) {
		original_     = original;
		workspace_    = workspace;
		// Both directive beans wrap the same server request, so changes made through them land in
		// original_ at once.
		tmdirectives_ = new TMDirectives(original);
		nmdirectives_ = new NMDirectives(original);

		// Raw values are not written back here, since they come from original_ already. A null map
		// leaves ppmap_ empty.
		Map<String, String> values = original.getPublishedParameters();
		if (values != null)
			for (Map.Entry<String, String> e : values.entrySet()) {
				// Because the workspace is known from the start, this lookup also records orphans
				// among the incoming names.
				IInstance instance = createPublishedParameter(e.getKey());
				instance.setRawValue(e.getValue());
				ppmap_.put(instance.getName(), instance);
			}
	}

	/**
	 * Returns the request bean for the server request, or null if original is null.
	 */
	public static Request create(IFMETransformationRequest original) {
		return create(original, null);
	}

	public static Request create(IFMETransformationRequest original, IFMEWorkspace workspace) {
		return (original == null) ? null : new Request(original, workspace);
	}

	/**
	 * Names the server subsection (service) the request runs under, e.g. REST_SERVICE.
	 */
	public void assignSubsection(String sSubsection) {
		original_.setSubsection(sSubsection);
	}

	@ApiModelProperty( value = "Transformation manager directives" )
	public TMDirectives getTMDirectives() {
		return tmdirectives_;
	}
	public void setTMDirectives(TMDirectives tmdirectives) {
		// A null bean changes nothing; otherwise this request's directives are replaced by the
		// other's.
		if (tmdirectives != null)
			tmdirectives_.apply(tmdirectives);
	}

	@ApiModelProperty( value = "Notification manager directives" )
	public NMDirectives getNMDirectives() {
		return nmdirectives_;
	}
	public void setNMDirectives(NMDirectives nmdirectives) {
		if (nmdirectives != null)
			nmdirectives_.apply(nmdirectives);
	}

	@Wrapped( child = "parameter", dialect = SyntaxDialect.CollectionWrapped )
	@ApiModelProperty( value = "Published parameter values of the workspace; omitted ones take the workspace defaults" )
	public Collection<IInstance> getPublishedParameters() {
		// Returns a new list, so adding to it or removing from it leaves ppmap_ unchanged.
		return new ArrayList<IInstance>(ppmap_.values());
	}

	/**
	 * Sets the given published parameter values; the request's other values stay (a schedule's
	 * update puts the omitted old values back this way).
	 */
	public void setPublishedParameters(Collection<IInstance> parameters) {
		// Each instance goes through addPublishedParameter, so its raw value also reaches
		// original_. A null collection does nothing.
		if (parameters != null)
			for (IInstance instance : parameters)
				addPublishedParameter(instance);
	}

	public void addPublishedParameter(IInstance instance) {
		// Only a non-null raw value reaches original_. With null, original_ keeps whatever value
		// it already held for that name.
		ppmap_.put(instance.getName(), instance);
		String sRaw = instance.getRawValue();
		if (sRaw != null)
			original_.setPublishedParameter(instance.getName(), sRaw);
	}

	/**
	 * Adds the published parameter from its raw (encoded) value.
	 */
	public void addPublishedParameter(String sName, String sRawValue) {
		IInstance instance = createPublishedParameter(sName);
		instance.setRawValue(sRawValue);
		addPublishedParameter(instance);
	}

	/**
	 * A new, empty value for the named published parameter: bound to the workspace's definition
	 * of the parameter, or raw when the workspace is unknown or does not define it.
	 */
	public IInstance createPublishedParameter(String sName) {
		// Without a workspace no orphan is recorded, since there is nothing to compare the name
		// against.
		if (workspace_ != null) {
			List<IFMEParameter> parameters = workspace_.getParameters();
			if (parameters != null)
				for (IFMEParameter p : parameters)
					if (sName.equals(p.getName()))
						return ParameterFactory.createInstance(p);
			// Reached when no definition matched or the workspace returned no parameter list.
			ppmap_.orphans_.add(sName);
		}
		return new RawInstance(sName);
	}

	@Override
	public void validate(List<Problem> problems) {
		// Instances are validated in map order, each filing its problems under
		// "publishedParameters".
		for (IInstance instance : ppmap_.values())
			instance.validate(problems, "publishedParameters");
	}

	@Override
	public String toString() {
		return "Request( publishedParameters=" + ppmap_.values() + ", TMDirectives=" + tmdirectives_
			   + ", NMDirectives=" + nmdirectives_ + " )";
	}
}
