package COM.elrolix.webservices.fmeaws;

/**
 * Constants of the Amazon SNS receiver. The servlet uses its message numbers (417000-417007)
 * as literals.
 */
public interface IFMEAmazonSNSConstants {
}
