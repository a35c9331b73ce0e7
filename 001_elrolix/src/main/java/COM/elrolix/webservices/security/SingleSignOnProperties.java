/*
 * Reads, on each call, whether the request's web application offers single sign-on from the
 * servlet context's init parameters. It wraps the answer in an immutable holder that callers query
 * through state().
 */
package COM.elrolix.webservices.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Whether a web application offers single sign-on: the context parameter
 * "COM.elrolix.webservices.security.SingleSignOnProperties.state" names the State (Disabled when
 * it is not set).
 */
public class SingleSignOnProperties {
	public static enum State {
		Disabled,
		Enabled
	}

	static final String kStateParameter = SingleSignOnProperties.class.getName() + ".state";

	private final State state_;

	private SingleSignOnProperties(State state) {
		state_ = state;
	}

	/**
	 * The properties of the request's web application.
	 *
	 * @throws IllegalArgumentException if the context parameter names no State
	 */
	public static SingleSignOnProperties getFrom(HttpServletRequest req) {
		String sState = req.getServletContext().getInitParameter(kStateParameter);
		// A blank or whitespace-only value counts as unset. Any other value is trimmed and must
		// match a constant exactly, so lowercase "enabled" makes valueOf throw.
		return new SingleSignOnProperties(sState == null || sState.trim().isEmpty() ? State.Disabled : State.valueOf(sState.trim()));
	}

	public State state() {
		return state_;
	}
}
