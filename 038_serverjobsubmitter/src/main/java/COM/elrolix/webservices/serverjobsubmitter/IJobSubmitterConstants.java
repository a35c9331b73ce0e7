package COM.elrolix.webservices.serverjobsubmitter;

/**
 * Constants of the job submitter service. Its servlet refers to its messages (413000 to 413013
 * in the bundle clients.fmejobsubmitter.fmejobsubmitter) by number.
 */
public interface IJobSubmitterConstants {
}
