package COM.elrolix.web.conn;

/**
 * The configuration that connections of type T are made from.
 */
public interface IConnectionConfig<T extends IConnectionInstance> {
}
