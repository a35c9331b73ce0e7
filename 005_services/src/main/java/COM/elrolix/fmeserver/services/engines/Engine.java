/*
 * Mutable engine record that EngineService builds from a DAO row. Its state comes from the stored
 * connection state and from whether the engine has a current job.
 */
package COM.elrolix.fmeserver.services.engines;

public class Engine
{
	public String name;
	public String hostname;
	public String engineManagerHostname;
	public String platform;
	public Long currentJobID;
	public Integer buildNumber;
	public EngineType type;
	public EngineState state;

	public Engine(String name, String hostname, String engineManagerHostname, String platform, EngineState state,
				  Long currentJobID, int buildNumber, EngineType type)
	{
		this.engineManagerHostname = engineManagerHostname;
		this.name = name;
		this.hostname = hostname;
		this.platform = platform;
		this.currentJobID = currentJobID;
		// The int build number is boxed into the Integer field, so a constructed Engine never
		// starts with a null buildNumber.
		this.buildNumber = buildNumber;
		this.type = type;
		this.state = state;
	}
}
