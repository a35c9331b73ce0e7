/*
 * Tests PathPattern matching, path creation and collision checks on patterns with bracketed
 * optional segments and tag alternatives. Each test builds patterns from strings and runs paths
 * through the match helper, which turns a failed match into null and a success into its tag map.
 * The results are then compared with the expected maps.
 */
package COM.elrolix.web.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.utility.ds.Pather;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Optional and alternative segments as the legacy routers use them.
 */
class PathPatternTest {

	/**
	 * Returns null when matchPathPattern finds no match, so assertNull can test rejected paths.
	 * Otherwise it returns the map of tag names to the segments they captured.
	 */
	private static Map<String, String> match(PathPattern p, String sPath) {
		PathPattern.MatchResult r = p.matchPathPattern(Pather.of(sPath));
		return r == null ? null : r.tags;
	}

	@Test
	void matchesOptionalAndAlternativeSegments() {
		PathPattern p = new PathPattern("/categories/[ <category> ]/roles/[ < role : admin | user > ]");
		Map<String, String> tags = new HashMap<String, String>();
		tags.put("category", "c1");
		tags.put("role", "admin");
		assertEquals(tags, match(p, "/categories/c1/roles/admin"));
		// An absent optional segment leaves its tag out of the map entirely instead of mapping it
		// to an empty value.
		assertEquals(Collections.singletonMap("category", "c1"), match(p, "/categories/c1/roles"));
		assertEquals(Collections.singletonMap("role", "user"), match(p, "/categories/roles/user"));
		// "other" is not one of the listed alternatives, so the match fails. A trailing extra
		// segment fails it too.
		assertNull(match(p, "/categories/c1/roles/other"));
		assertNull(match(p, "/categories/c1/roles/admin/x"));

		// With only category given, the role segment is dropped. The expected path ends with the
		// second argument, and the string has no leading slash.
		assertEquals("categories/c1/roles/x", p.createPath(Collections.singletonMap("category", "c1"), "x").toRelativeString());
		// A tag value outside its alternatives is rejected when creating a path, not only when
		// matching.
		assertThrows(IllegalArgumentException.class,
				() -> p.createPath(Collections.singletonMap("role", "other"), null));
		// Whitespace inside brackets and tags does not change the parsed pattern, so both
		// spellings print the same.
		assertEquals(p.toString(), new PathPattern("/categories/[<category>]/roles/[<role:admin|user>]").toString());
	}

	@Test
	void collidesOnlyWhenOnePatternIncludesTheOther() {
		PathPattern accounts = new PathPattern("/accounts/[ <name> ]");
		PathPattern password = new PathPattern("/accounts/[ <name> ]/password");
		// An optional segment followed by further literals does not make the shorter pattern
		// include the longer one, so neither collides.
		assertFalse(accounts.collides(password) || password.collides(accounts));
		PathPattern any = new PathPattern("/a/<x>"), some = new PathPattern("/a/< y : b | c >");
		// collides is not symmetric. The free tag x covers both b and c, but the restricted tag
		// does not cover every value of x.
		assertTrue(any.collides(some));
		assertFalse(some.collides(any));
	}
}
