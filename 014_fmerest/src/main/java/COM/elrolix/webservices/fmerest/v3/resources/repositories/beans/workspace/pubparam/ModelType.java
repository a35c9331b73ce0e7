/*
 * Shape of a parameter's value; BasicParameter always reports string.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

public enum ModelType
{
    list,
    string,
    object,
    objectList
}
