/*
 * Converts the management API engine type and the data-access engine type into this service enum,
 * throwing IllegalArgumentException for any constant it does not map.
 */
package COM.elrolix.fmeserver.services.engines;

import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;
import COM.elrolix.fmeserver.dataaccess.engines.models.EngineTypeJdbc;

import java.text.MessageFormat;

/**
 * Used to express the different types of engines.
 *
 */
public enum EngineType
{
	STANDARD,
	DYNAMIC;
	
	/**
	 * A null type throws NullPointerException at the switch, before the default branch can run.
	 */
	public static EngineType toService(FMEEngineType type)
	{
        switch (type)
		{
            case STANDARD:
                return STANDARD;
            case DYNAMIC:
				return DYNAMIC;
			default:
				throw new IllegalArgumentException(type.toString());
		}
	}

    /**
     * EngineService.mapEngine calls this for each row, and the default message names the constant
     * that could not be mapped.
     */
    public static EngineType toEngineType(EngineTypeJdbc type)
    {
        switch (type)
        {
            case STANDARD:
                return EngineType.STANDARD;
            case DYNAMIC:
                return EngineType.DYNAMIC;
            default:
                throw new IllegalArgumentException(MessageFormat.format("Unknown internal engine type name \"{0}\", cannot convert to Engine type", type));
        }
    }
}
