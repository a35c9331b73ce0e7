/*
 * Maps message severities to the integer codes stored in the database. asInteger gives the code
 * for writing, and convertSeverity turns a stored code back into a severity.
 */
package COM.elrolix.fmeserver.dataaccess.broadcast.models;

public enum MessageSeverity
{
	INFO(0),
	WARN(1),
	CRITICAL(2);
	
    private final int value;

    MessageSeverity(final int value)
    {
        this.value = value;
    }

    /**
     * An unknown code such as 3 throws IllegalArgumentException with the code as its message, so
     * one bad stored value fails the whole row mapping.
     */
    public static MessageSeverity convertSeverity(final int i)
    {
    		switch (i)
        {
    		    case 0:
            {
    			    return MessageSeverity.INFO;
            }

    		    case 1:
            {
    			    return MessageSeverity.WARN;
            }
            case 2:
    			{
    			    return MessageSeverity.CRITICAL;
    			}
            default:
    			{
    			    throw new IllegalArgumentException(String.valueOf(i));
    			}
    		}
    }

    public int asInteger()
    {
        return this.value;
    }
}
