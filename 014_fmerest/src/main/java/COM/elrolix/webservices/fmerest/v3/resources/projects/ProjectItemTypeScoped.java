/*
 * Item types addressed by scope plus name; each has a ProjectItemType match.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

public enum ProjectItemTypeScoped
{	
	workspaces,
	customformats,
	customtransformers,
	templates,
	schedules,
	cleanuptasks
}
