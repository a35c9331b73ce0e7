/*
 * Forwards requests whose path inside the web application matches a configured regular expression
 * to a rewritten path, and remembers the URI the client sent. init parses the rules once into an
 * ordered list. doFilter strips the context path, tries the rules in order and, on the first full
 * match, stores a MappedRequestInfo in a request attribute before forwarding, so code behind the
 * forward can read it through getInfo. A request that already carries that attribute is never
 * mapped again.
 */
package COM.elrolix.web.servlet;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Maps request paths onto other paths of the same web application, and keeps the URI the client
 * used so that links built for the client ({@link #getInfo}) name what it sees, not the mapped
 * path.
 * <p>
 * Init-param {@code rules}: rules separated by ';' or new lines, each
 * {@code <regular expression> -> <replacement>}, applied to the path within the context (e.g.
 * {@code ^/tm/(.*)$ -> /v2/$1}). The first rule whose expression matches the whole path forwards
 * the request to the replacement; requests no rule matches go on unchanged.
 */
public class URLRewriteFilter implements Filter {

	/**
	 * Request attribute under which the original URI is stored; deriving it from the class name
	 * keeps it apart from other attributes.
	 */
	private static final String kAttribute = URLRewriteFilter.class.getName() + ".MappedRequestInfo";

	/** What a mapped request was. */
	public static final class MappedRequestInfo {
		/** The path the client asked for (decoded, context path included). */
		public final String requestURI;

		MappedRequestInfo(String sRequestURI) {
			this.requestURI = sRequestURI;
		}
	}

	private static final class Rule {
		final Pattern pattern;
		final String replacement;

		Rule(Pattern pattern, String sReplacement) {
			this.pattern = pattern;
			this.replacement = sReplacement;
		}
	}

	private final List<Rule> rules_ = new ArrayList<Rule>();

	/**
	 * The mapping of the request, or null when the filter did not map it.
	 */
	public static MappedRequestInfo getInfo(HttpServletRequest request) {
		Object o = request.getAttribute(kAttribute);
		return o instanceof MappedRequestInfo ? (MappedRequestInfo) o : null;
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		String sRules = config.getInitParameter("rules");
		if (sRules == null)
			return;
		// Rules are split on ';' or '\n', and the trims below remove a leftover '\r' from Windows
		// line ends. Blank pieces are skipped, so a trailing ';' does no harm.
		for (String sRule : sRules.split("[;\\n]")) {
			if (sRule.trim().isEmpty())
				continue;
			// Only the first "->" separates the parts, so the expression cannot contain "->" while
			// the replacement can. An expression that does not compile throws
			// PatternSyntaxException out of init.
			int arrow = sRule.indexOf("->");
			if (arrow < 0)
				throw new ServletException("Malformed URL rewrite rule (expected 'expression -> replacement'): " + sRule);
			rules_.add(new Rule(Pattern.compile(sRule.substring(0, arrow).trim()), sRule.substring(arrow + 2).trim()));
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// When this filter also sees the forwarded request, the attribute set below lets it pass
		// straight on instead of mapping it a second time.
		if (request instanceof HttpServletRequest && getInfo((HttpServletRequest) request) == null) {
			HttpServletRequest req = (HttpServletRequest) request;
			// Example: URI "/app/tm/a" with context path "/app" gives "/tm/a", which the rule
			// ^/tm/(.*)$ -> /v2/$1 turns into "/v2/a".
			String sPath = req.getRequestURI().substring(req.getContextPath().length());
			for (Rule rule : rules_) {
				Matcher m = rule.pattern.matcher(sPath);
				if (m.matches()) {
					// Because matches() required the whole path to match, replaceFirst replaces
					// all of it, and $n in the replacement stands for group n.
					String sTarget = m.replaceFirst(rule.replacement);
					// Set before the forward so the target can see it; the stored URI is decoded,
					// while getRequestURI gives the raw form.
					req.setAttribute(kAttribute, new MappedRequestInfo(decode(req.getRequestURI())));
					// the forwarded request keeps the client's parameters and query string
					RequestDispatcher rd = req.getRequestDispatcher(sTarget);
					rd.forward(request, response);
					return;
				}
			}
		}
		chain.doFilter(request, response);
	}

	/**
	 * Turns the %-escapes of the raw path into characters, so "/a%20b" gives "/a b"; a path the
	 * URI parser rejects is returned unchanged.
	 */
	private static String decode(String sRawPath) {
		try {
			return new URI(sRawPath).getPath();
		} catch (URISyntaxException e) {
			return sRawPath;
		}
	}

	@Override
	public void destroy() {
	}
}
