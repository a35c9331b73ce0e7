package COM.elrolix.webservices.fmerest.v3.library.tempstore.spi;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.web.util.MetaChars;
import COM.elrolix.webservices.fmerest.v3.library.conn.spi.RequestCredentialInjectable;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.tempstore.TempUniqueResource;

import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.spi.resource.PerRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.ws.rs.core.Context;

@PerRequest
public class TempStoreManager {
    @Context private ServletContext j2eectx;
    @Context private ResourceContext context;  
    
    public static final String kURIProtocolType     = "tempstore";
    
    private static final Pattern kPattern_TempStoreURI =
        Pattern.compile( "^" + kURIProtocolType + "://(.+)/(.+)$" );
    
    /**
     * Computed once at class load, so later changes to java.io.tmpdir are not seen.
     */
    private final static File TEMPDIR           = new File( System.getProperty("java.io.tmpdir"), kURIProtocolType );

    public static boolean canHandle(String sProposedURI) { 
        return kPattern_TempStoreURI.matcher(sProposedURI).find();
    }
    
    public File findResourceFile(String sProposedURI)
    {
        final RequestCredentialInjectable credmaker =  context.getResource( RequestCredentialInjectable.class );
        
        try
        {
            // tempstore://<namespace>/<id>
            Matcher m = kPattern_TempStoreURI.matcher(sProposedURI);
            if ( !m.find() ) {
                throw new IllegalParameterException( MessageFormat.format( "''{0}'' is not a temporary storage URI", sProposedURI ) );
            }
            
            // Decoding happens after matching, so encoded slashes or dots only appear now; the
            // isInside checks below keep the decoded parts in bounds.
            String sNamespace = URLDecoder.decode( m.group(1), MetaChars.UTF8.name());
            String sFileName  = URLDecoder.decode( m.group(2), MetaChars.UTF8.name());
            
            // Same layout as acquireResource, so lookups reach only the current principal's
            // folder.
            File userDir = new File( new File( TEMPDIR, j2eectx.getServletContextName() ), credmaker.getValue().principal() );
            File parent = new File( userDir, sNamespace  );
            
            // Rejects a namespace such as .. that canonicalizes outside userDir, or one never
            // created; lookups create no folders.
            if ( !isInside( userDir, parent ) || !parent.exists() ) {
                throw new IllegalParameterException( MessageFormat.format( "''{0}'' is not a valid namespace in this scope", sNamespace ) );
            }
            
            TempUniqueResource resource = new TempUniqueResource( parent, sFileName );
            
            // Same two checks for the file, each failing with IllegalParameterException.
            if ( !isInside( parent, resource.getFile() ) || !resource.getFile().exists() ) {
                throw new IllegalParameterException( MessageFormat.format( "''{0}'' is not a valid resource in this namespace", sFileName ) );
            }

            return resource.getFile();
        }
        catch ( UnsupportedEncodingException e )
        {
            // should never happen.
            throw new IllegalArgumentException( e );
        }
    }
    
    /**
     * Retrieves a new unique resource for the specific namespace, creating the namespace folder if needed
     */

    public TempUniqueResource acquireResource( final String sNamespaceName, final String sResourceName )
            throws FMEServerException
    {     
        RequestCredentialInjectable credmaker =  context.getResource( RequestCredentialInjectable.class );
        File               userDir = new File( new File( TEMPDIR, j2eectx.getServletContextName() ), credmaker.getValue().principal() );
        File               parent = new File( userDir, sNamespaceName  );
        
        // Checked before mkdirs so no folder is made outside userDir.
        if ( !isInside( userDir, parent ) ) {
            throw new FMEServerException( "Invalid namespace for file upload." );
        }
        
        // exists is tested first because mkdirs returns false for a folder that already exists;
        // mkdirs also creates missing context and user folders.
        if ( !parent.exists() && !parent.mkdirs() ) {
            throw new FMEServerException( "Unable to create folders for file upload." );
        }
                
        TempUniqueResource resource = new TempUniqueResource( parent, sResourceName );
        
        // The resource must also resolve under the namespace directory.
        if ( !isInside( parent, resource.getFile() ) ) {
            throw new FMEServerException( "Invalid resource name for file upload." );
        }
        
        return resource;
    }
    
    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links, and requires
     * the candidate to start with base plus a separator. With base /t/u, /t/u/ns passes, /t/user2
     * fails despite sharing the prefix /t/u, and /t/u itself fails, so a namespace of . is
     * rejected. Any IOException counts as outside.
     */
    private static boolean isInside( File base, File candidate )
    {
        try {
            String sBase = base.getCanonicalPath();
            String sCandidate = candidate.getCanonicalPath();
            // The endsWith test covers a root base, whose canonical path already ends in the
            // separator.
            return sCandidate.startsWith( sBase.endsWith( File.separator ) ? sBase : sBase + File.separator );
        }
        catch ( IOException e ) {
            return false;
        }
    }
    
}
