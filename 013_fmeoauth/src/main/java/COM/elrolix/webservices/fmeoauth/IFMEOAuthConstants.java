package COM.elrolix.webservices.fmeoauth;

/**
 * Constants of the OAuth callback service. The servlet uses its message numbers (417000-417011)
 * as literals.
 */
public interface IFMEOAuthConstants {
}
