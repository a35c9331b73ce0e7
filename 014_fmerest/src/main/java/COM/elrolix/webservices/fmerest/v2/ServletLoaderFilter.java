package COM.elrolix.webservices.fmerest.v2;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Filter to preload servlets in the tomcat container for a specific servlet
 * 
 * Each configured servlet is included once on the first request passing through
 */
public class ServletLoaderFilter implements Filter {
  
  /**
   * A HashSet, so duplicate names collapse and include order does not follow the configured order.
   */
  private Set<String> loadservlets = new HashSet<String>();
  private ServletContext context;

  public void init(FilterConfig cfg) throws ServletException {
    context = cfg.getServletContext();
    
    // Splits on ';' or ','; "a;;b" yields "a", "" and "b", and the empty entry is removed below.
    String [] vsList = option(cfg.getInitParameter("servlets"), "").split("[;,]");
    if (vsList != null) {
      loadservlets.addAll(Arrays.asList(vsList));
      loadservlets.remove("");
    }
  }

  private static String option(String value, String defaughlt) {
    return value == null ? defaughlt : value;
  }

  public void doFilter(
      ServletRequest sreq,
      ServletResponse sresp,
      FilterChain chain) throws IOException, ServletException
  {
    // Include each pending servlet once, then drop it from the list
    synchronized (loadservlets) {
    for (Iterator<String> iterator = loadservlets.iterator(); iterator.hasNext();) {
      String sServlet = iterator.next();
      // getNamedDispatcher returns null for an unknown servlet name, which makes this line throw.
      context.getNamedDispatcher(sServlet).include(sreq, sresp);
      // Discards whatever the included servlet wrote, so only the chained response reaches the
      // client.
      sresp.reset();
      // Removed only after a successful include, so a failing servlet is tried again on the next
      // request.
      iterator.remove();
    }
    }

    chain.doFilter(sreq, sresp);
  }

  public void destroy() {
  }
}
