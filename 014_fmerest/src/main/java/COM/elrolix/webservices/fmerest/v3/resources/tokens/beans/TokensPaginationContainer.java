/*
 * Turns a page of IFMEUserToken objects into a PaginationContainer of Token beans for output.
 * generate converts each item, while the total, limit and offset pass straight to the superclass.
 * Those three therefore describe the whole result set and are not derived from the page itself.
 */
package COM.elrolix.webservices.fmerest.v3.resources.tokens.beans;

import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.PaginationContainer;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Acts as a container for collecting a collection page of {@link Token} elements when generating results.
 */
@SuppressWarnings({ "deprecation", "unused" })
@Marshal(name = "collection")
public class TokensPaginationContainer extends PaginationContainer<Token>
{	
	protected TokensPaginationContainer(Collection<Token> orig, long totalCount, int limitCount, int offsetCount)
	{
		super(orig, totalCount, limitCount, offsetCount);
	}

	public static TokensPaginationContainer generate(Collection<IFMEUserToken> original, long totalCount, int limitCount, int offsetCount)
	{
	    // A null input gives a null container, whereas an empty collection gives a container with
	    // no items.
	    if (original == null)
	        return null;
	    
        Collection<Token> items = new ArrayList<Token>();
        
        for(IFMEUserToken origItem : original)
        	items.add(new Token(origItem));
        
        return new TokensPaginationContainer(items, totalCount, limitCount, offsetCount);
	}
	
	// Marshaled as a wrapper element holding one "item" child per token.
	@Wrapped(child = "item", dialect=SyntaxDialect.CollectionWrapped)	
	@ApiModelProperty(value = "Items in this results page", required = true)
	public Collection<Token> getItems()
	{
		return itemObjects();
	}
}
