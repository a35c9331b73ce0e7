/*
 * Represents a named database connection whose settings are free-form key/value pairs kept in the
 * inherited keyValues_ map. The connection's service defines the keys: its parameters decide which
 * keys are encoded, and their lookup tables translate values as they are stored. Both methods that
 * need the service throw error 929019, with the service name, when it is null.
 */
package COM.elrolix.fmewebservices;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** An FME Web Services Database Connection
 */
@XmlRootElement(name = "database_connection")
@XmlAccessorType(XmlAccessType.NONE)
class FMEDatabaseConnection extends FMENamedConnection implements IFMEDatabaseConnection 
{
	public FMEDatabaseConnection(FMENamedConnectionDB db)
	{
		super(db);
	}
	
	//for JAXB only
	protected FMEDatabaseConnection()
	{
		super();
	};
	
	@Override
	public FMEWSTypes.FME_NameConnectionType getConnectionType()
	{
		return FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_DATABASE;
	}
	
	@Override
	public List<String> encodedKeyValues() throws FMEWebServiceException 
	{
		List<String> vals = new ArrayList<String>();
		IFMENamedConnectionService service = getService();
		if (service != null)
		{
			for (IFMEConnectionParameter p : service.getConnectionParameters())
			{
				if (p.valueIsEncrypted())
				{
					vals.add(p.getKeyName());
				}
			}
		}
		else
		{
			throw new FMEWebServiceException(929019,
					new String[]{getServiceName()});
		}
		return vals;
	}
	
	@Override
	public String getFamilyName()
	{
		return getServiceName();
	}

	@Override
	public Map<String, String> getNameValues() throws FMEWebServiceException 
	{
		// With a database attached, the map is first refreshed through getKeyValuesFromDatabase;
		// otherwise the in-memory values are returned as they are.
		if (db_ != null) 
		{
			getKeyValuesFromDatabase();
		}
		return keyValues_;
	}

	@Override
	public void setNameValues(Map<String, String> nameValues) throws FMEWebServiceException 
	{
		// Values are merged before the service is checked, so they remain in the map even when the
		// exception below is thrown. Each incoming key that matches a parameter's key name is then
		// replaced by its lookup value; for example, a lookup from Yes to TRUE turns SSL=Yes into
		// SSL=TRUE.
		keyValues_.putAll(nameValues);
		FMEDatabaseService service = (FMEDatabaseService) getService();
		if (service != null)
		{
			List<IFMEConnectionParameter> params = service.getConnectionParameters();
			for (String key : nameValues.keySet())
			{
				ListIterator<IFMEConnectionParameter> it = params.listIterator();
				while (it.hasNext())
				{
					IFMEConnectionParameter p = it.next();
					if (key.equals(p.getKeyName()))
					{
						keyValues_.put(key, ((FMEConnectionParameter)p).lookupValue(keyValues_.get(key)));					
					}
				}
			}
		}
		else
		{
			throw new FMEWebServiceException(929019,
					new String[]{getServiceName()});
		}
	}

	@Override
	public void clearNameValues()
	{
		keyValues_.clear();	
	}

}
