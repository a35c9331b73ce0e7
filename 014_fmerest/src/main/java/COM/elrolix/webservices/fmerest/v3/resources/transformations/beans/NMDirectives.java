/*
 * Presents the request's notification manager directives as success topics, failure topics and the
 * remaining directives. Every call reads or writes the wrapped request's directive map, and
 * nothing is cached here. A topic key may appear bare (one topic) or with "{n}" suffixes (several
 * topics); baseKey strips the suffix, so isTopicKey and setTopics treat both shapes as one key.
 * Each setter builds a whole new map and hands it back with setNMDirectives, so it must carry over
 * the keys the other setters own. apply replaces the map wholesale.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The notification manager directives of a request: the topics notified when the job succeeds or
 * fails, and any other directive by name. They live in the wrapped request's NM directives, the
 * topics under "jobsuccess_topic" and "jobfailure_topic" (one topic), or the same keys suffixed
 * "{0}", "{1}", ... (several topics).
 */
@ApiModel( value = "NMDirectives", description = "Notification manager directives of a request" )
@Marshal
public class NMDirectives {

	private static final String kSuccessTopic = "jobsuccess_topic";
	private static final String kFailureTopic = "jobfailure_topic";
	/**
	 * Matches a key that ends in a decimal index in braces, with group 1 holding the key before
	 * it: "jobsuccess_topic{3}" gives "jobsuccess_topic".
	 */
	private static final Pattern kIndexed = Pattern.compile("(.*)\\{(\\d+)\\}");

	private final IFMETransformationRequest request_;

	NMDirectives(IFMETransformationRequest request) {
		request_ = request;
	}

	@ApiModelProperty( value = "Topics to notify when the job succeeds" )
	public List<String> getSuccessTopics() {
		return topics(kSuccessTopic);
	}
	public void setSuccessTopics(List<String> topics) {
		setTopics(kSuccessTopic, topics);
	}

	@ApiModelProperty( value = "Topics to notify when the job fails" )
	public List<String> getFailureTopics() {
		return topics(kFailureTopic);
	}
	public void setFailureTopics(List<String> topics) {
		setTopics(kFailureTopic, topics);
	}

	@Wrapped( child = "directive", dialect = SyntaxDialect.CollectionWrapped )
	@ApiModelProperty( value = "Other notification manager directives, by name and value" )
	public List<NMDirectiveOverride> getDirectives() {
		List<NMDirectiveOverride> directives = new ArrayList<NMDirectiveOverride>();
		// Every key whose base is a topic key is left out, so a topic is never reported twice,
		// once in a topic list and again as a directive.
		for (Map.Entry<String, String> e : request_.getNMDirectives().entrySet())
			if (!isTopicKey(e.getKey()))
				directives.add(new NMDirectiveOverride(e.getKey(), e.getValue()));
		return directives;
	}
	public void setDirectives(List<NMDirectiveOverride> directives) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Topic keys are copied first so that replacing the other directives keeps the topics;
		// every other old directive is dropped, because the new map starts empty.
		for (Map.Entry<String, String> e : request_.getNMDirectives().entrySet())
			if (isTopicKey(e.getKey()))
				map.put(e.getKey(), e.getValue());
		// A null list clears all non-topic directives. Null entries and entries with null names
		// are skipped, and a repeated name keeps the last value given.
		if (directives != null)
			for (NMDirectiveOverride d : directives)
				if (d != null && d.getName() != null)
					map.put(d.getName(), d.getValue());
		request_.setNMDirectives(map);
	}

	private static boolean isTopicKey(String sKey) {
		// A key without a brace index is its own base, so the bare topic key matches as well as
		// the indexed ones.
		return baseKey(sKey).equals(kSuccessTopic) || baseKey(sKey).equals(kFailureTopic);
	}

	private static String baseKey(String sKey) {
		Matcher m = kIndexed.matcher(sKey);
		// matches() needs the whole key to fit. "a{1}b" is returned unchanged, and because the
		// group is greedy, "x{1}{2}" yields "x{1}".
		return m.matches() ? m.group(1) : sKey;
	}

	/**
	 * The topics stored under the key, in index order; null when there are none.
	 */
	private List<String> topics(String sKey) {
		Map<String, String> directives = request_.getNMDirectives();
		List<String> topics = new ArrayList<String>();
		// When both shapes are present, the bare key's topic comes first, ahead of the indexed
		// ones.
		if (directives.containsKey(sKey))
			topics.add(directives.get(sKey));
		// Indices are read upward from 0 and stop at the first gap, so with {0}, {1} and {3}
		// stored, only the first two topics are returned.
		for (int i = 0; directives.containsKey(sKey + '{' + i + '}'); i++)
			topics.add(directives.get(sKey + '{' + i + '}'));
		// Returns null rather than an empty list when the key holds nothing.
		return topics.isEmpty() ? null : topics;
	}

	private void setTopics(String sKey, List<String> topics) {
		// Works on a copy, so the request's map is replaced in a single setNMDirectives call.
		Map<String, String> directives = new LinkedHashMap<String, String>(request_.getNMDirectives());
		// Removes the bare key and every indexed key of this topic before writing, so no old index
		// outlives a shorter list.
		for (Iterator<String> i = directives.keySet().iterator(); i.hasNext(); )
			if (baseKey(i.next()).equals(sKey))
				i.remove();
		// One topic is stored under the bare key; two are stored as key{0} and key{1}. A null or
		// empty list leaves the topic with no keys at all.
		if (topics != null && topics.size() == 1)
			directives.put(sKey, topics.get(0));
		else if (topics != null)
			for (int i = 0; i < topics.size(); i++)
				directives.put(sKey + '{' + i + '}', topics.get(i));
		request_.setNMDirectives(directives);
	}

	/**
	 * Copies the other request's directives into this one, replacing all of them.
	 */
	void apply(NMDirectives other) {
		// Nothing is done when both beans wrap the same request; otherwise this request gets a new
		// map holding the other's entries.
		if (request_ != other.request_)
			request_.setNMDirectives(new LinkedHashMap<String, String>(other.request_.getNMDirectives()));
	}

	@Override
	public String toString() {
		return request_.getNMDirectives().toString();
	}
}
