// Stands in for the core server client API interface IFMEProjectItem, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

public interface IFMEProjectItem {
	String getItemLegacyName();
	String getItemName();
	String getScope();
	IFMEProjectItem.FMEProjectItemType getType();
	public static enum FMEProjectItemType {
		CLEANUPTASK, CUSTOMFORMAT, CUSTOMTRANSFORM, NAMEDCONNECTION, PROJECT, PUBLICATION, REPOSITORY, SCHEDULE, SHAREDRESOURCE, SHAREDRESOURCEPATH, SUBSCRIPTION, TEMPLATE, TOPIC, USERACCOUNT, USERROLE, WORKSPACE, APP, APPSUITE, AUTOMATION, USERTOKEN
	}
}
