/*
 * Maps message types to their stored integer codes, 0 for USER and 1 for SYSTEM, for
 * BroadcastMessageDao to write and read.
 */
package COM.elrolix.fmeserver.dataaccess.broadcast.models;

public enum MessageType
{
	USER(0),
	SYSTEM(1);
	
    private final int value;

    MessageType(final int value)
    {
        this.value = value;
    }

    /**
     * Any other code throws IllegalArgumentException carrying that number.
     */
    public static MessageType convertType(final int i)
    {
    		switch (i)
        {
    		    case 0:
            {
    			    return MessageType.USER;
            }

    		    case 1:
            {
    			    return MessageType.SYSTEM;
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
