/*
 * Wraps one Jetty Server bound to localhost whose handler is a collection of web application
 * contexts. The constructor first creates the program's folders through Main.createFolders, then
 * binds the port. deploy adds one context per path, and these are meant to be added before start,
 * which starts them together with the server.
 */
package COM.elrolix.start;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The servlet container that hosts the web applications: Jetty 9.4 on localhost. Each web
 * application is deployed from its war (the program's start) or from its module's
 * src/main/webapp folder (the tests, whose classpath holds the application's classes).
 * Classes the applications do not hold themselves, such as the core-server stand-in, come
 * from the container's own classpath, so all applications share them.
 */
public class Container {
	private final Server server_;
	private final ContextHandlerCollection contexts_ = new ContextHandlerCollection();

	public Container(int port) {
		Main.createFolders();
		server_ = new Server(new InetSocketAddress("localhost", port));
		server_.setHandler(contexts_);
		// Puts annotation scanning ahead of jetty-web.xml processing in the server's configuration
		// list, so servlets and filters declared by annotations are found in each web application.
		Configuration.ClassList.setServerDefault(server_)
			.addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
	}

	/** Deploys a war file or a web application folder at the context path. */
	public WebAppContext deploy(String warOrFolder, String contextPath) {
		WebAppContext context = new WebAppContext(new File(warOrFolder).getAbsolutePath(), contextPath);
		// A web application that fails on startup makes the server's start throw, instead of the
		// context being left unavailable.
		context.setThrowUnavailableOnStartupException(true);
		contexts_.addHandler(context);
		return context;
	}

	public void start() throws Exception {
		server_.start();
	}

	public void stop() throws Exception {
		server_.stop();
	}

	public void join() throws InterruptedException {
		server_.join();
	}

	/** The port the container listens on (the one chosen when it was created with 0). */
	public int getPort() {
		// Reads the first connector's bound port. When the container was created with 0, this is
		// meaningful only after start.
		return ((ServerConnector) server_.getConnectors()[0]).getLocalPort();
	}
}
