// Stands in for the core server client API interface IFMECronTrigger, as the web tier calls it.
package COM.elrolix.fmeserver.api.schedule;

public interface IFMECronTrigger extends IFMETrigger {
	String getCronExpression();
}
