// Stand-in for the maker's utility library: COM.elrolix.utility.IUtilityConstants.
package COM.elrolix.utility;

/** The utility library's constants; the services implement it, and use none of them. */
public interface IUtilityConstants {
}
