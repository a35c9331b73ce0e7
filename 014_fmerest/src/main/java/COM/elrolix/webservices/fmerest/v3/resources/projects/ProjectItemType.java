/*
 * Enumerates twenty-four kinds of project item as lowercase constants, so each constant's name()
 * is its exact lowercase spelling.
 */
package COM.elrolix.webservices.fmerest.v3.resources.projects;

public enum ProjectItemType {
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
  tokens,
  roles,
  automations,
  apps,
  appsuites,
  automationapps,
  streams,
  packages,
  deploymentparameters,
}
