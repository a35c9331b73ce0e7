package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace;

import COM.elrolix.fmeserver.api.IFMEAttribute;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Representation of {@link IFMEAttribute} for marshalling.
 * 
 */
@Marshal(name = "attribute")
public class Attribute
{
	/**
	 * All values without setters and initialized in the constructor.
	 */
	private final IFMEAttribute original;

	/**
	 * Accepts any reference; create filters out null, since a null original would make every
	 * getter throw NullPointerException.
	 */
	protected Attribute(IFMEAttribute original)
	{
		this.original = original;
	}

	/**
	 * @return {@code null} if argument parameter is {@code null}
	 */
	public static Attribute create(IFMEAttribute original)
	{
		// Callers must handle the null result.
		return original == null ? null : new Attribute(original);
	}

	@ApiModelProperty(value = "Unique name of the attribute", required = true)
	public String getName()
	{
		return original.getName();
	}

	public int getDecimals()
	{
		return original.getDecimals();
	}

	public int getWidth()
	{
		return original.getWidth();
	}

	public String getType()
	{
		return original.getType();
	}
}
