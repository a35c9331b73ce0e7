package COM.elrolix.webservices.streamdownload;

/**
 * Constants of the stream download service. Its servlet refers to its messages (412000 to 412017
 * in the bundle clients.fmedatastreaming.fmedatastreaming) by number.
 */
public interface IStreamDownloadConstants {
}
