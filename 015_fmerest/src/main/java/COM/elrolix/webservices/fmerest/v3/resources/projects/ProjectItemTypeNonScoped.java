/*
 * Item types addressed by name alone; each has a ProjectItemType match.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

public enum ProjectItemTypeNonScoped
{	
	projects,
	repositories, 
	topics,
	subscriptions,
	publications,
	resourceconnections,
	connections,
	accounts,
	roles
}
