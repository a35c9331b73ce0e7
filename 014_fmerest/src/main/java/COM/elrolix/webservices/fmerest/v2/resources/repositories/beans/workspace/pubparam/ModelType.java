/*
 * The shapes a parameter value can take: list, string, object or object list.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

/**
 * Constant names are lower case; BasicParameter always reports string.
 */
public enum ModelType
{
    list,
    string,
    object,
    objectList
}
