/*
 * Renders job counts as plain-text metrics: each metric gets a HELP and a TYPE line followed by
 * its sample lines, and the per-queue metrics emit one labelled sample per queue.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.business;

import COM.elrolix.fmeserver.api.IFMEJobMetrics;

import java.util.Map;

public class OpenMetricsUtils
{
    /**
     * Content type to send with the text that formatJobMetrics returns.
     */
    public static String OpenMetricContentType = "text/plain; version=0.0.4; charset=utf-8";

    public static String formatJobMetrics(IFMEJobMetrics metrics)
    {
        StringBuilder response = new StringBuilder();

        // Completed jobs metrics
        response.append("# HELP fme_completed_jobs_total The total number of jobs that are completed\n");
        response.append("# TYPE fme_completed_jobs_total counter\n");
        // The only metric declared as a counter; the running and queued totals are gauges because
        // they can go down.
        response.append("fme_completed_jobs_total ").append(metrics.getTotalCompletedJobs()).append("\n");

        // Total Running jobs metrics
        response.append("# HELP fme_running_jobs_total The total number of jobs that are running\n");
        response.append("# TYPE fme_running_jobs_total gauge\n");
        response.append("fme_running_jobs_total ").append(metrics.getTotalRunningJobs()).append("\n");

        // Running jobs metrics by JobQueue
        response.append("# HELP fme_running_jobs The number of jobs that are running\n");
        response.append("# TYPE fme_running_jobs gauge\n");
        // One sample per queue, for example a queue Default with 2 running jobs gives
        // fme_running_jobs {queue="Default"} 2. The queue name is written unchanged, lines follow
        // the map's iteration order, and an empty map leaves only the HELP and TYPE lines.
        for (Map.Entry<String, Long> runningJobs : metrics.getTotalRunningJobsByJobQueue().entrySet())
        {
            response.append("fme_running_jobs {queue=\"").append(runningJobs.getKey()).append("\"} ").append(runningJobs.getValue()).append("\n");
        }

        // Total Queued jobs metrics
        response.append("# HELP fme_queued_jobs_total The total number of jobs that are queued\n");
        response.append("# TYPE fme_queued_jobs_total gauge\n");
        response.append("fme_queued_jobs_total ").append(metrics.getTotalQueuedJobs()).append("\n");

        // Queued jobs metrics by JobQueue
        response.append("# HELP fme_queued_jobs The number of jobs that are queued\n");
        response.append("# TYPE fme_queued_jobs gauge\n");
        // Same per-queue layout as the running jobs above, built from the queued counts.
        for (Map.Entry<String, Long> queuedJobs : metrics.getTotalQueuedJobsByJobQueue().entrySet())
        {
            response.append("fme_queued_jobs {queue=\"").append(queuedJobs.getKey()).append("\"} ").append(queuedJobs.getValue()).append("\n");
        }

        return response.toString();
    }
}
