/*
 * Holds a single public, mutable queue name, set when the object is constructed.
 */
package COM.elrolix.fmeserver.dataaccess.metrics.models;

public class MetricsFilter {
    public String queue = null;

    public MetricsFilter(String queue) {
        this.queue = queue;
    }
}
