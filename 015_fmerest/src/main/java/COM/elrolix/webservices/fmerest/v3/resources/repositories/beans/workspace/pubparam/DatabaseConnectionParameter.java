/*
 * Database-connection variant of BasicParameter that pulls a connection type out of the
 * parameter's options list at construction and exposes it beside the inherited fields.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Iterator;
import java.util.StringTokenizer;

@Marshal
@ApiModel(value="Database Connection Parameter")
public class DatabaseConnectionParameter extends BasicParameter {
	
	private String connectionType_ = null;
	
	public DatabaseConnectionParameter (IFMEParameter original, ParameterFactory.Types type, Boolean optional) {
		super(original, type, optional);
		// Scans options of the form LABEL:VALUE and keeps the value of the first FAMILY entry, so
		// FAMILY:X gives X. Because StringTokenizer splits on every ':', FAMILY:A:B yields only A.
		// An option with no tokens, or FAMILY with no value, makes nextToken throw
		// NoSuchElementException out of the constructor.
		Iterator<String> iter = original.getOptionsList().iterator();
		String optionPart;
		StringTokenizer tokenizer;
		String label;
		while (iter.hasNext()) {
			optionPart = iter.next();
			tokenizer = new StringTokenizer(optionPart, ":");
			// Options have the form LABEL:VALUE; the FAMILY option gives the connection type
			label = tokenizer.nextToken();
			if (label.equals("FAMILY")) {
				connectionType_ = tokenizer.nextToken();
				break;
			}
		}
		// With no FAMILY option the value is an empty string, so getConnectionType never returns
		// null.
		if (connectionType_ == null) {
			connectionType_ = "";
		}
	}

	@ApiModelProperty(
            value = "Database connection published parameter type",
            required = true,
            allowableValues = @ApiAllowableValues(list={
            		"NAMED_DB_CONNECTION", 
            		}) )
	@Override
	public ParameterFactory.Types getType() {
		return super.getType();
	}
	
	@ApiModelProperty(
            value = "Connection type of this published parameter",
            required = true
    )
	public String getConnectionType() { return connectionType_; }
	
}
