/*
 * Parses a slash-separated pattern once into a read-only list of elements, then serves three uses.
 * It matches a path's segments with backtracking while recording tag values. It tests whether one
 * pattern includes another by expanding both into fixed-length forms. It builds a path from tag
 * values plus a suffix. Elements are literals, free tags, or tags limited to listed values, and
 * any element may be optional. Nothing changes after construction.
 */
package COM.elrolix.web.paths;

import COM.elrolix.utility.ds.Pather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A pattern of request paths, one element per path segment:
 * <ul>
 * <li>{@code name}: the literal segment;</li>
 * <li>{@code <tag>}: any segment, recorded under the tag name;</li>
 * <li>{@code <tag : a | b>}: one of the listed segments, recorded under the tag name;</li>
 * <li>{@code [ element ]}: the element may be left out.</li>
 * </ul>
 * Blanks around names, separators and brackets are ignored, e.g.
 * {@code /categories/[ <category> ]/roles/[ < role : admin | user > ]}.
 */
public class PathPattern {

	/** The tags a path filled, by tag name. */
	public static final class MatchResult {
		/**
		 * A read-only view of the map filled during matching. Tags of skipped optional elements
		 * are absent, not empty.
		 */
		public final Map<String, String> tags;

		MatchResult(Map<String, String> tags) {
			this.tags = Collections.unmodifiableMap(tags);
		}
	}

	/**
	 * Exactly one of literal and tag is set: a literal element has no tag or values, and a tag
	 * element has no literal.
	 */
	private static final class Element {
		final String literal;
		final String tag;
		/** null: any segment */
		final Set<String> values;
		final boolean optional;

		Element(String literal, String tag, Set<String> values, boolean optional) {
			this.literal = literal;
			this.tag = tag;
			this.values = values;
			this.optional = optional;
		}

		/**
		 * A literal compares exactly and is case-sensitive. A tag accepts any segment when values
		 * is null, and otherwise only the listed values.
		 */
		boolean accepts(String segment) {
			if (literal != null)
				return literal.equals(segment);
			return values == null || values.contains(segment);
		}

		/** Whether every segment the other element accepts is accepted here. */
		boolean covers(Element other) {
			// A literal covers only the same literal, never a tag, since a tag may accept other
			// segments.
			if (literal != null)
				return other.literal != null && literal.equals(other.literal);
			if (values == null)
				return true;
			if (other.literal != null)
				return values.contains(other.literal);
			// For example, <r : a | b | c> covers <s : a | b> but not the free tag <s>, which
			// accepts anything.
			return other.values != null && values.containsAll(other.values);
		}

		@Override
		public String toString() {
			String s;
			if (literal != null)
				s = literal;
			else if (values == null)
				s = "<" + tag + ">";
			else {
				// The LinkedHashSet keeps values in pattern order, so toString writes a normalized
				// form of the source pattern.
				StringBuilder sb = new StringBuilder("<").append(tag).append(" : ");
				int c = 0;
				for (String v : values)
					sb.append(c++ > 0 ? " | " : "").append(v);
				s = sb.append('>').toString();
			}
			return optional ? "[ " + s + " ]" : s;
		}

	}

	private final List<Element> elements_;

	/**
	 * @throws IllegalArgumentException when the pattern is malformed
	 */
	public PathPattern(String sPattern) {
		List<Element> list = new ArrayList<Element>();
		// split keeps bracket contents whole, so slashes inside [..] or <..> do not start a
		// segment. Empty parts from leading, trailing or doubled slashes are skipped.
		for (String sPart : split(sPattern)) {
			String s = sPart.trim();
			if (s.isEmpty())
				continue;
			boolean bOptional = false;
			// Brackets must wrap the whole trimmed part; "[a]b" fails here because it does not end
			// with ']'.
			if (s.startsWith("[")) {
				if (!s.endsWith("]"))
					throw new IllegalArgumentException("Unbalanced '[' in path pattern: " + sPattern);
				s = s.substring(1, s.length() - 1).trim();
				bOptional = true;
			}
			if (s.startsWith("<")) {
				if (!s.endsWith(">"))
					throw new IllegalArgumentException("Unbalanced '<' in path pattern: " + sPattern);
				// For example, " role : admin | user " gives tag role with values admin and user.
				// A colon followed by no values gives an empty set, which accepts no segment.
				s = s.substring(1, s.length() - 1).trim();
				int colon = s.indexOf(':');
				String sTag = (colon < 0 ? s : s.substring(0, colon)).trim();
				if (sTag.isEmpty())
					throw new IllegalArgumentException("Tag without name in path pattern: " + sPattern);
				Set<String> values = null;
				if (colon >= 0) {
					values = new LinkedHashSet<String>();
					for (String v : s.substring(colon + 1).split("\\|"))
						if (!v.trim().isEmpty())
							values.add(v.trim());
				}
				list.add(new Element(null, sTag, values, bOptional));
			} else {
				// s is empty here after stripping "[ ]". Stray brackets inside a literal also
				// fail.
				if (s.isEmpty() || s.indexOf('<') >= 0 || s.indexOf('>') >= 0 || s.indexOf('[') >= 0 || s.indexOf(']') >= 0)
					throw new IllegalArgumentException("Malformed segment '" + sPart + "' in path pattern: " + sPattern);
				list.add(new Element(s, null, null, bOptional));
			}
		}
		elements_ = Collections.unmodifiableList(list);
	}

	/** Splits at the slashes outside brackets. */
	private static List<String> split(String sPattern) {
		List<String> parts = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int c = 0; c < sPattern.length(); c++) {
			char ch = sPattern.charAt(c);
			// Depth counts both bracket kinds together, so a mismatched pair such as "[a>"
			// balances here. The constructor's checks reject it afterwards.
			if (ch == '[' || ch == '<')
				depth++;
			else if (ch == ']' || ch == '>')
				depth--;
			else if (ch == '/' && depth == 0) {
				parts.add(sPattern.substring(start, c));
				start = c + 1;
			}
		}
		if (depth != 0)
			throw new IllegalArgumentException("Unbalanced brackets in path pattern: " + sPattern);
		parts.add(sPattern.substring(start));
		return parts;
	}

	/**
	 * Matches the path's segments against the pattern.
	 * @return the tags the path fills, or null when it does not match
	 */
	public MatchResult matchPathPattern(Pather path) {
		// Copies the first count components of the Pather into the array that the matcher walks.
		String[] segments = new String[path.count];
		for (int c = 0; c < path.count; c++)
			segments[c] = path.component[c];
		Map<String, String> tags = new HashMap<String, String>();
		return match(0, segments, 0, tags) ? new MatchResult(tags) : null;
	}

	/**
	 * Matches elements from e onward against segments from s onward. It first tries to consume a
	 * segment, then skips the element if it is optional. For example, pattern /a/[<x>]/b on path
	 * a/b: <x> accepts b, but b then has no segment left, so x is dropped and the skip branch
	 * succeeds.
	 */
	private boolean match(int e, String[] segments, int s, Map<String, String> tags) {
		if (e == elements_.size())
			return s == segments.length;
		Element el = elements_.get(e);
		if (s < segments.length && el.accepts(segments[s])) {
			if (el.tag != null)
				tags.put(el.tag, segments[s]);
			if (match(e + 1, segments, s + 1, tags))
				return true;
			// Removing the tag stops a failed branch from leaving a stale value in the result.
			if (el.tag != null)
				tags.remove(el.tag);
		}
		return el.optional && match(e + 1, segments, s, tags);
	}

	/**
	 * Whether every path this pattern matches also matches the other one, or the reverse is
	 * asked by calling it on the other: i.e. whether this pattern includes the other.
	 */
	public boolean collides(PathPattern other) {
		// Each form of the other pattern must be covered by some form of this one that has the
		// same length.
		for (List<Element> form : other.forms())
			if (!includes(form))
				return false;
		return true;
	}

	/** Whether some form of this pattern covers the given form element by element. */
	private boolean includes(List<Element> form) {
		for (List<Element> mine : forms()) {
			// Forms are compared position by position, so forms of different lengths never cover
			// each other.
			if (mine.size() != form.size())
				continue;
			boolean bAll = true;
			for (int c = 0; c < mine.size() && bAll; c++)
				bAll = mine.get(c).covers(form.get(c));
			if (bAll)
				return true;
		}
		return false;
	}

	/** The element sequences the pattern stands for, each optional element in or out. */
	private List<List<Element>> forms() {
		// Starts from one empty form. Each optional element doubles the count, so three optional
		// elements give eight forms.
		List<List<Element>> forms = new ArrayList<List<Element>>();
		forms.add(new ArrayList<Element>());
		for (Element el : elements_) {
			List<List<Element>> next = new ArrayList<List<Element>>();
			for (List<Element> f : forms) {
				List<Element> with = new ArrayList<Element>(f);
				with.add(el);
				next.add(with);
				if (el.optional)
					next.add(f);
			}
			forms = next;
		}
		return forms;
	}

	/**
	 * Builds a path of this pattern: tags are filled from the map, optional tags missing there are
	 * left out with their segment, then the suffix (a relative path, may be empty) is appended.
	 * @throws IllegalArgumentException when a required tag is missing or a value is not allowed
	 */
	public Pather createPath(Map<String, String> mapTags, String sSuffix) {
		List<String> segments = new ArrayList<String>();
		for (Element el : elements_) {
			// Literals are always written, even optional ones.
			if (el.literal != null) {
				segments.add(el.literal);
				continue;
			}
			// A null map treats every tag as missing.
			String sValue = mapTags == null ? null : mapTags.get(el.tag);
			if (sValue == null) {
				// Leaving out an optional tag also drops its segment, so later elements shift left
				// in the built path.
				if (el.optional)
					continue;
				throw new IllegalArgumentException("Missing value for path tag <" + el.tag + "> of " + this);
			}
			if (!el.accepts(sValue))
				throw new IllegalArgumentException("Value '" + sValue + "' not allowed for path tag <" + el.tag + "> of " + this);
			segments.add(sValue);
		}
		if (sSuffix != null)
			for (String s : sSuffix.split("/"))
				if (!s.isEmpty())
					segments.add(s);
		return Pather.of(segments.toArray(new String[segments.size()]));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Element el : elements_)
			sb.append('/').append(el);
		// An empty pattern prints as "/".
		return sb.length() == 0 ? "/" : sb.toString();
	}
}
