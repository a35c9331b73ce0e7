package COM.elrolix.web.marshaling.reader;

/**
 * The input list being read, as an object factory sees it when asked to create the collection.
 */
public interface IArrayReader {
}
