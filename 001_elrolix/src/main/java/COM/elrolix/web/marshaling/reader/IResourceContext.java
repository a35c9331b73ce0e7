/*
 * When a reader has a context, every factory instance comes from it; otherwise the reader
 * constructs the factory class itself.
 */
package COM.elrolix.web.marshaling.reader;

/**
 * Supplies object factory instances (e.g. from the JAX-RS resource context, so they get their
 * injected members).
 */
public interface IResourceContext {

	IObjectFactory acquireObjectFactory(Class<IObjectFactory> cFactory);
}
