/*
 * Renders the response document as an HTML page by passing the template filter, the status and the
 * plain tree to a templater. It then writes the page as UTF-8 text/html with the stored status.
 * The templater can be set or replaced at any time before send, and when none is set, each send
 * makes a new library templater.
 */
package COM.elrolix.webservices.response;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.SyntaxDialect;

/**
 * Writes the document as an HTML page through a templater: the template filter names the page
 * template ("default" unless set; e.g. "expired", "authentication", "exception"). Without a
 * templater the library's own templates are used.
 */
public class HTMLResponseXT extends AbstractServiceResponse {
	private HTMLTemplater templater_;
	/**
	 * Picks the template when send runs, so it can be changed at any point before then.
	 */
	private String filter_ = HTMLTemplater.kDefaultFilter;

	public HTMLResponseXT() {
		super(null, new ServiceTypeSerializer());
		getSerializer().setDialect(SyntaxDialect.Default);
	}

	/**
	 * @param templater the service's templater, or null for the library's own templates
	 * @throws ServiceResponseException if the templater's pages cannot be read
	 */
	public HTMLResponseXT(HTMLTemplater templater) throws ServiceResponseException {
		// check runs now, so unreadable pages fail at construction rather than at send; with null,
		// the library's own templates are checked.
		this();
		templater_ = templater;
		(templater_ == null ? new HTMLTemplater(null) : templater_).check();
	}

	public void setTemplater(HTMLTemplater templater) {
		templater_ = templater;
	}

	public void setTemplateFilter(String filter) {
		filter_ = filter;
	}

	@Override
	public String getType() {
		return "html";
	}

	@Override
	public void send(HttpServletResponse resp) throws IOException {
		HTMLTemplater templater = templater_ == null ? new HTMLTemplater(null) : templater_;
		String sPage;
		try {
			// Rendering happens before any header is set, so a failure leaves the servlet response
			// untouched and comes out as IOException.
			sPage = templater.render(filter_, getStatus(), document());
		} catch (ServiceResponseException e) {
			throw new IOException(e.getMessage(), e);
		}
		resp.setStatus(getStatus());
		resp.setContentType("text/html");
		resp.setCharacterEncoding("UTF-8");
		Writer out = resp.getWriter();
		out.write(sPage);
		// Flushed but not closed, so the container keeps ownership of the writer.
		out.flush();
	}
}
