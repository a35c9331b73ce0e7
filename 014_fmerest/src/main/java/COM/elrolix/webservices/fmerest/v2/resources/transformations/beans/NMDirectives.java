/*
 * Reads and rewrites the notification topic entries of a transformation request's directive map,
 * so every getter and setter goes straight to the request. Request makes one instance per request
 * and calls apply on it to copy a whole directive set from another bean.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations.beans;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A view over the request's NM directives: the topics notified when the job succeeds or fails,
 * kept under "jobsuccess_topic" and "jobfailure_topic" (one topic) or the same keys suffixed
 * "{0}", "{1}", ... (several topics). Nothing is cached here.
 */
@Marshal()
public class NMDirectives
{
    private static final String kSuccessTopic = "jobsuccess_topic";
    private static final String kFailureTopic = "jobfailure_topic";

    private final IFMETransformationRequest request;

    NMDirectives(IFMETransformationRequest request)
    {
        this.request = request;
    }

    @ApiModelProperty(value = "Topics to notify when the job succeeds")
    public List<String> getSuccessTopics()
    {
        return topics(kSuccessTopic);
    }

    public void setSuccessTopics(List<String> topics)
    {
        setTopics(kSuccessTopic, topics);
    }

    @ApiModelProperty(value = "Topics to notify when the job fails")
    public List<String> getFailureTopics()
    {
        return topics(kFailureTopic);
    }

    public void setFailureTopics(List<String> topics)
    {
        setTopics(kFailureTopic, topics);
    }

    /**
     * The topics stored under the key, in index order; null when there are none.
     */
    private List<String> topics(String sKey)
    {
        // Reads the plain key first, then indexed keys from {0} upward, stopping at the first
        // missing index. With "jobsuccess_topic{0}"=A and "jobsuccess_topic{1}"=B the result is
        // [A, B]; with only {0} and {2} it is just [A].
        Map<String, String> directives = request.getNMDirectives();
        List<String> topics = new ArrayList<String>();
        if (directives.containsKey(sKey))
            topics.add(directives.get(sKey));
        for (int i = 0; directives.containsKey(sKey + '{' + i + '}'); i++)
            topics.add(directives.get(sKey + '{' + i + '}'));
        return topics.isEmpty() ? null : topics;
    }

    private void setTopics(String sKey, List<String> topics)
    {
        // Edits a copy and writes the whole map back, so the request's own map is never changed in
        // place and unrelated directives keep their order.
        Map<String, String> directives = new LinkedHashMap<String, String>(request.getNMDirectives());
        for (Iterator<String> i = directives.keySet().iterator(); i.hasNext(); )
        {
            String sName = i.next();
            // Removes the plain key and every key of the form key{...}, whatever lies between the
            // braces, so old entries cannot outlive a shorter list.
            if (sName.equals(sKey) || (sName.startsWith(sKey + '{') && sName.endsWith("}")))
                i.remove();
        }
        // One topic goes under the plain key and several go under indexed keys, so [A, B] becomes
        // key{0}=A and key{1}=B. A null or empty list leaves no entry.
        if (topics != null && topics.size() == 1)
            directives.put(sKey, topics.get(0));
        else if (topics != null)
            for (int i = 0; i < topics.size(); i++)
                directives.put(sKey + '{' + i + '}', topics.get(i));
        request.setNMDirectives(directives);
    }

    /**
     * Copies the other bean's entire directive map, including both topic lists and unrelated
     * entries. When both beans wrap the same request there is nothing to copy.
     */
    void apply(NMDirectives nmdirectives)
    {
        if (request != nmdirectives.request)
            request.setNMDirectives(new LinkedHashMap<String, String>(nmdirectives.request.getNMDirectives()));
    }

    @Override
    public String toString()
    {
        return request.getNMDirectives().toString();
    }
}
