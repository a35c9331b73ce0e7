package COM.elrolix.webservices.filedownload;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Servlet implementation class ResultsServlet
 * 
 * Generates the download response for an FME job
 */
public class ResultsServlet extends HttpServlet implements IFMEDownloadServiceConstants
{
	/**
	 * This servlet services request for inbox data through the following idiom:
	 * http://host:port/fmedatadownload/data/data_path.zip
	 * 
	 */

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// A missing or empty path info gets 400 before any disk access.
		PathObj path = PathObj.of(req.getPathInfo());
		if (path == null || path.count < 1)
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		ApplicationContext appctx = ApplicationContext.getSingleton(getServletContext());

                // Reject paths that would escape the result directory.
                try
                {
                        // Must run before the file is built from the same path, so that ".."
                        // segments cannot reach files outside resultDir_.
                        ensureNoDirectoryTraversal(appctx.resultDir_, path.toString(), appctx.resBundle_);
                }
                catch(FMEServerException e)
                {
                        // Log the error and return.
                        appctx.messageLogger_.error(e.getLocalizedMessage());
                        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
                        return;
                }

		File fDataset = PathObj.of(appctx.resultDir_).plus(path).toFile();
		// Read before opening. A file over Integer.MAX_VALUE bytes gets no Content-Length.
		long nSize = fDataset.length();
		PushbackInputStream in = null;
		try
		{
			in = new PushbackInputStream(new FileInputStream(fDataset), 4);

			String sAbsolutePath = fDataset.getAbsolutePath();
			Logger.getLogger(ResultsServlet.class.getName()).info(
					MessageFormat.format("Request to retrieve zip file \"{0}\"", //$NON-NLS$
							sAbsolutePath));

			// determine the mime type from the file's magic number
			String sMimeType = "application/octet-stream"; //$NON-NLS$
			byte[] magic = new byte[4];
			// May return fewer than 4 bytes, or -1 for an empty file. Only a full 4-byte match
			// picks the zip type.
			int n = in.read(magic);
			if (n > 0)
			{
				// we got something, push it back so the whole file is sent
				if (n == 4)
				{
					// we got enough into 4 byte integer
					int magic2 = (magic[0] << 0) | (magic[1] << 8)
							| (magic[2] << 16) | (magic[3] << 24);
					// This is the ZIP local header signature. The bytes 50 4B 03 04 ("PK\3\4"),
					// read little-endian, give 0x04034B50.
					if (magic2 == 0x04034B50)
					{
						sMimeType = "application/zip"; //$NON-NLS$
					}
				}
				// The pushback buffer holds exactly 4 bytes, so the peeked header fits and is
				// still sent with the file.
				in.unread(magic, 0, n);
			}

			FMEDownloadServiceUtility.setResponseFormat(resp,
					sAbsolutePath, sMimeType, true);

			// set the content length so the output is not chunked
			if (nSize <= Integer.MAX_VALUE)
				resp.setContentLength((int) nSize);

			IOUtils.copyLarge(in, resp.getOutputStream());
		}
		catch (FileNotFoundException e)
		{
			Logger.getLogger(ResultsServlet.class.getName())
					.severe(MessageFormat
							.format("File not found, operating system reported \"{0}\"", e.getLocalizedMessage())); //$NON-NLS$

			// A missing result is shown as the "expired" page with 404. If the template fails, a
			// plain 404 is sent.
			try
			{
				HTMLResponseXT responsext = new HTMLResponseXT(appctx.resourceHelper_.getHTMLTemplater());
				responsext.setStatus(HttpServletResponse.SC_NOT_FOUND);
				responsext.setTemplateFilter("expired"); //$NON-NLS$
				responsext.send(resp);
			}
			catch (ServiceResponseException ee)
			{
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, e.getLocalizedMessage());
			}

			return;
		}
		catch (IOException e)
		{
			throw new ServletException(e);
		}
		finally
		{
			// Runs on every exit. in is still null when opening failed.
			IOUtils.closeQuietly(in);
		}
	}

        /**
         * Ensures the supplied paths are without potential directory traversal vulnerabilities.
         *
		 * @param basePath the base path to use
		 * @param path the remaining path
         * @param resourceBundle the resource bundle service
		 *
         * @throws COM.elrolix.fmeserver.api.FMEServerException illegal path exception
         */
	private void ensureNoDirectoryTraversal(String basePath, String path, IFMEResourceBundle resourceBundle) throws FMEServerException
	{
		// With base "/res", the path "/../x" normalizes to "/x", which is rejected. startsWith
		// compares whole name elements, so "/res2/x" is also rejected.
		if (!isPathValid(basePath, path))
		{
			throw new FMEServerException(
					resourceBundle.getMessage(IFileDownloadConstants.kResIllegalPath, path));
		}
	}

	/**
	 * Checks that the combined path stays within the base path after normalization.
	 *
	 * @param basePath the base path
	 * @param path the remaining path
	 *
	 * @return true if the path starts with the base path.
	 */
	private boolean isPathValid(String basePath, String path)
	{
		// Normalize to avoid any relative path segments.
		Path normalizedBasePath = Paths.get(basePath).normalize();
		// Normalized path will replace relative segments with the correct values.
		Path normalizedCombinedPath = Paths.get(basePath, path).normalize();
		// Only valid path if the normalised combined path starts with the normalised base path.
		return normalizedCombinedPath.startsWith(normalizedBasePath);
	}
}
