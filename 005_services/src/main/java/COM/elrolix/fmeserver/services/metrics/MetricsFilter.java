/*
 * Service-side job filter holding a queue name; fromService copies it into the same-named
 * data-access filter class for DAO queries.
 */
package COM.elrolix.fmeserver.services.metrics;

public class MetricsFilter
{
    public String queue;

    public MetricsFilter(final String queue)
    {
        this.queue = queue;
    }

    public COM.elrolix.fmeserver.dataaccess.metrics.models.MetricsFilter fromService()
    {
        return new COM.elrolix.fmeserver.dataaccess.metrics.models.MetricsFilter(queue);
    }
}
