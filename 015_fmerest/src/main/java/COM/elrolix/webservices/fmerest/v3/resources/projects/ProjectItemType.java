/*
 * Full set of item types; ProjectItemResource converts both narrower enums into this one through
 * valueOf by constant name.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

public enum ProjectItemType
{
	projects,
	repositories, 
	workspaces,
	customformats,
	customtransformers,
	templates,
	schedules,
	topics,
	subscriptions,
	publications,
	resourceconnections,
	resourcepaths,
	cleanuptasks,
	connections,
	accounts,
	roles
}
