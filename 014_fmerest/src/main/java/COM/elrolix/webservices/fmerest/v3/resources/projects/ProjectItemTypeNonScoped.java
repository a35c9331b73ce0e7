/*
 * Holds sixteen of ProjectItemType's constants with identical spelling, leaving out workspaces,
 * customformats, customtransformers, templates, schedules, resourcepaths, cleanuptasks and tokens.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

public enum ProjectItemTypeNonScoped {
  projects,
  repositories,
  topics,
  subscriptions,
  publications,
  resourceconnections,
  connections,
  accounts,
  roles,
  automations,
  apps,
  appsuites,
  automationapps,
  streams,
  packages,
  deploymentparameters
}
