package COM.elrolix.webservices.fmerest.v2.library.conn.spi;

import COM.elrolix.webservices.fmerest.v2.Application;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractGenericConnection;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.ConnectionFactory;

import com.sun.jersey.spi.resource.PerRequest;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;

/**
 * This class is registered inside every request and is notified when requests terminate, 
 * either normally or abruptly. With this class we can properly dispose connections when 
 * requests terminate.
 * 
 *
 */
@PerRequest
public class LifecycleManager {

	@Context
	private ServletContext j2eecontext;
	private ConnectionFactory factory;
	/**
	 * Holds every connection opened during this request, in the order they were added.
	 */
	final private List<AbstractGenericConnection<?>> connections = new LinkedList<AbstractGenericConnection<?>>();

	/**
	 * The factory comes from the same Application singleton as ConnectionProvider's, so dispose
	 * returns sessions to the pools they came from.
	 */
	@PostConstruct
	public void constructor() {
		this.factory = Application.getSingleton(this.j2eecontext).factory;
	}

	public void add(final AbstractGenericConnection<?> conn) {
		this.connections.add(conn);
	}

	/**
	 * Called when the request ends, normal or abrupt. It disposes every connection that was added;
	 * an empty list does nothing.
	 */
	@PreDestroy
	public void destroy() {
		for (AbstractGenericConnection<?> conn : this.connections)
			this.factory.dispose(conn);
	}

}
