/*
 * Streams a stored result file to the client for any HTTP method, taking its path relative to the
 * configured result directory from the path info. Empty paths and paths that resolve outside that
 * directory get 400, and a missing file gets the expired HTML page with status 404. The content
 * type is zip only when the first four bytes match the zip signature.
 */
package COM.elrolix.webservices.filedownload;

import COM.elrolix.utility.ds.PathObj;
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
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class ResultsServlet
   extends HttpServlet
   implements IFMEDownloadServiceConstants {
   
   @Override
   protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      PathObj path = PathObj.of(req.getPathInfo());
      if(path == null || path.count < 1) {
         resp.sendError( HttpServletResponse.SC_BAD_REQUEST );
         return;
      }
      ApplicationContext appctx = ApplicationContext.getSingleton(getServletContext());
      File fResultDir = PathObj.of(appctx.resultDir_).toFile();
      File fDataset = PathObj.of(appctx.resultDir_).plus(path).toFile();
      Path resultDirPath = fResultDir.toPath().toAbsolutePath().normalize();
      // Normalizing both paths collapses .. segments, so a path such as /../x that lands outside
      // the result directory is rejected.
      if(!fDataset.toPath().toAbsolutePath().normalize().startsWith(resultDirPath)) {
         resp.sendError( HttpServletResponse.SC_BAD_REQUEST );
         return;
      }
      long nSize = fDataset.length();
      PushbackInputStream in = null;
      try {
         in = new PushbackInputStream(new FileInputStream(fDataset), 4);
         String sAbsolutePath = fDataset.getAbsolutePath();
         Logger.getLogger(ResultsServlet.class.getName()).info(MessageFormat.format("Request to retrieve zip file \"{0}\"", sAbsolutePath));
         String sMimeType = "application/octet-stream";
         byte[] magic = new byte[4];
         int n = in.read(magic);
         if(n > 0) {
            // A file shorter than four bytes keeps the octet-stream type.
            if(n == 4) {
               // Bytes are combined little-endian, first byte in the lowest eight bits, to compare
               // against the signature constant.
               int magic2 = ((magic[0]&0xFF) << 0) | ((magic[1]&0xFF) << 8) | ((magic[2]&0xFF) << 16) | ((magic[3]&0xFF) << 24);
               // zip local file header signature
               if( magic2 == 0x04034b50 ) {
                  sMimeType = "application/zip";
               }
            }
            in.unread(magic, 0, n);
         }
         FMEDownloadServiceUtility.setResponseFormat( resp, sAbsolutePath, sMimeType, true );
         // Files larger than Integer.MAX_VALUE bytes are sent without a Content-Length.
         if(nSize <= Integer.MAX_VALUE) {
            resp.setContentLength((int) nSize);
         }
         IOUtils.copyLarge( in, resp.getOutputStream() );
      } catch( FileNotFoundException e ) {
         Logger.getLogger(ResultsServlet.class.getName()).severe(MessageFormat.format("File not found, operating system reported \"{0}\"", e.getLocalizedMessage()));
         // If the expired page cannot be rendered, a plain 404 with the operating system's message
         // is sent instead.
         try {
            HTMLResponseXT responsext = new HTMLResponseXT( appctx.resourceHelper_.getHTMLTemplater());
            responsext.setStatus(404);
            responsext.setTemplateFilter("expired");
            responsext.send(resp);
         } catch( ServiceResponseException ee ) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, e.getLocalizedMessage() );
         }
      } catch( IOException e ) {
         throw new ServletException(e);
      } finally {
         IOUtils.closeQuietly( in );
      }
   }
}
