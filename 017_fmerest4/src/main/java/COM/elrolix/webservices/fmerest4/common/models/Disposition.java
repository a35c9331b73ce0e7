/*
 * The lowercase constant names match the Content-Disposition types inline and attachment.
 */
package COM.elrolix.webservices.fmerest4.common.models;

public enum Disposition
{
  inline,
  attachment
}
