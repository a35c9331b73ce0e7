package COM.elrolix.webservices.fmerest.v3.library.tempstore;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.util.MetaChars;

import java.io.File;
import java.io.Serializable;
import java.net.URI;

public class TempUniqueResource implements Serializable
{
	private final String name;
	/**
	 * Transient, so deserialization restores only name; file and parent are then null.
	 */
	private transient File file, parent;
	
	public TempUniqueResource( File parent, String name )
	{
		this.name = name;
		this.file = new File( this.parent = parent, this.name );
	}
	
	public File getFile()
	{
		return file;
	}
	
	public String getNamespace()
	{
		return parent.getName();
	}
	
	public String getName()
	{
		return name;
	}
	
	public long getSize()
	{
		return file.length();
	}
	
	public URI getURI()
	{
		// The authority and path come from the escaped parent directory name and the escaped
		// resource name, joined by '/'.
		return URI.create( "tempstore://" + MetaChars.escapeURI( Pather.of( parent.getName() ) ).toRelativeString() + '/' + MetaChars.escapeURIComponent( name ) );
	}
}
