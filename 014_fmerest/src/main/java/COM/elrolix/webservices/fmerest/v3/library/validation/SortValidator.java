/*
 * Checks a sort request parameter against a fixed list of column names given at construction.
 */
package COM.elrolix.webservices.fmerest.v3.library.validation;

import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SortValidator
{
	public SortValidator( String... validColumns )
	{
		validColumns_ = Arrays.asList( validColumns );
	}

	public void ensureValid( String sortField ) throws UnprocessableEntityException
	{
		// A null or empty sort field passes without any check.
		if ( StringUtils.isNotEmpty( sortField ) ){

			String sortColumn = sortField;	//only need to check the base name ( no leading +/- )
			// Only one leading sign is removed: +name and -name check as name, but ++name checks
			// as +name and fails.
			if ( sortField.startsWith( "+" ) || sortField.startsWith( "-" ) ){
				sortColumn = sortField.substring( 1 );
			}

		    // List.contains matches exactly, so case must agree.
		    if ( !validColumns_.contains( sortColumn ) ){
				throw new UnprocessableEntityException( "Sort parameter is malformed." );
			}
		}
	}

	private final List<String> validColumns_;
}
