/*
 * Describes the basic service type, which holds only an HTTP authentication method; it defaults to
 * basic and the copy constructor carries it over. A basic service defines no per-format
 * parameters, so it reports itself complete and returns a new empty parameter list.
 */
package COM.elrolix.fmewebservices;

import java.util.ArrayList;
import java.util.List;

/** An FME Web Services Basic Service
 */

class FMEBasicService extends FMEWebService implements IFMEBasicService
{
	@Override
	public FMEWSTypes.FME_NameConnectionType getServiceType()
	{
		return FMEWSTypes.FME_NameConnectionType.FME_NC_TYPE_BASIC;
	}
	
	public FMEBasicService()
	{
		method_ = FMEWSTypes.FMEHTTPAuthMethod.FME_HTTP_AUTH_METHOD_BASIC;
	}
	
	public FMEBasicService(FMEBasicService ts)
	{
		super(ts);
		method_ = ts.getAuthenticationMethod();
	}



	@Override
	public FMEWSTypes.FMEHTTPAuthMethod getAuthenticationMethod()
	{
		return method_;
	}

	@Override
	public void setAuthenticationMethod(FMEWSTypes.FMEHTTPAuthMethod authMethod) 
	{
		method_ = authMethod;
	}



	@Override
	public boolean isComplete()
	{
		return true;
	}

	@Override
	public List<IFMEConnectionParameter> getConnectionParameters()
	{
		List<IFMEConnectionParameter> retVal = new ArrayList<IFMEConnectionParameter>();
		return retVal;
	}

	FMEWSTypes.FMEHTTPAuthMethod method_;
}
