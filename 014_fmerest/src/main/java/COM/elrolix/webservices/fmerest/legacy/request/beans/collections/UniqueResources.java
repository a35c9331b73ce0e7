/*
 * Gathers UniqueResource entries in the order they are added and exposes them for marshaling as
 * one wrapped collection, each entry written as a "file" child.
 */
package COM.elrolix.webservices.fmerest.legacy.request.beans.collections;

import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;
import java.util.LinkedList;

// Wrapper enclosing the output file list
public class UniqueResources  {
           
    private final Collection<UniqueResource> resources = new LinkedList<UniqueResource>();      
    
    public void add(UniqueResource fme) {             
        resources.add(fme);              
    }
    
    /**
     * getFiles returns the live list, so entries added later also appear in it.
     */
    @Wrapped(child="file", dialect = SyntaxDialect.CollectionWrapped)
    public Collection<UniqueResource> getFiles() {
        return resources;
    }
}
