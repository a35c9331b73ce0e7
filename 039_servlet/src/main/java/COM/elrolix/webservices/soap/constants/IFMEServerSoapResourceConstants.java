package COM.elrolix.webservices.soap.constants;

/**
 * Constants of the SOAP service's resources. FMEServerSoapService uses its message numbers
 * (415009-415015, bundle clients.fmesoapservice.fmesoapservice) as literals.
 */
public interface IFMEServerSoapResourceConstants {
}
