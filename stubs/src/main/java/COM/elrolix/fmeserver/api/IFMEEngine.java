// Stands in for the core server client API interface IFMEEngine, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEEngine {
	long getCurrentJobID();
	int getFMEBuildNumber();
	String getFMEHostName();
	String getFMEInstanceName();
	String getFMEPlatform();
	int getMaxTransactionResultFailure();
	int getMaxTransactionResultSuccess();
	int getResultFailureCount();
	int getResultSuccessCount();
	int getTransactionPort();
}
