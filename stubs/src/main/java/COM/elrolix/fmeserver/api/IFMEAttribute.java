// Stands in for the core server client API interface IFMEAttribute, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEAttribute {
	int getDecimals();
	String getName();
	String getType();
	int getWidth();
}
