package COM.elrolix.webservices.ogc.constants;

/**
 * A dotted numeric version that orders by component value, so "1.10" sorts after "1.9".
 */
public class FMEServerOGCVersion implements Comparable<Object> {
    private String versionString_;
    private String[] versionNumbers_;

    public FMEServerOGCVersion(String version) {
        // The dot is escaped because split takes a regular expression, and a bare "." matches
        // every character.
        versionString_ = version;
        // version could be something like 1.0.0 or 1.1.2 etc
        versionNumbers_ = versionString_.split("\\.");
    }

    /**
     * @brief - Compares this version with another one. 0 is returned if they are equivalent. 1 is
     *        returned if this > version. -1 is returned if this < version.
     * @param version - the FMEServerOGCVersion object this one is compared with
     * @return 0, if this == version, 1 if this > version, else -1 if this < version
     **/
    public int compareTo(Object version) {
        // Assume the versions are equal.
        int compResult = 0;
        // Only another FMEServerOGCVersion can be compared; anything else throws
        // ClassCastException. Every component must parse as an int, or NumberFormatException is
        // thrown.
        FMEServerOGCVersion otherVersion = (FMEServerOGCVersion)version;
        String[] otherVersionNums = otherVersion.versionNumbers_;
        int index = 0;

        // Go through all the corresponding version numbers of the given versions
        for (index = 0; (index < this.versionNumbers_.length)
                && (index < otherVersionNums.length); index++) {
            if (Integer.parseInt(this.versionNumbers_[index]) > Integer
                    .parseInt(otherVersionNums[index])) {
                // If number at a higher index in version1 is greater than corresponding higher index
                // in version2, version1 is greater than version2. For example, if version1 =
                // 1_1_0 if any number at right hand side of index 1 in version1 is greater than
                // the corresponding number in version2, version1 > version2.
                compResult = 1;
                break;
            } else if (Integer.parseInt(this.versionNumbers_[index]) < Integer
                    .parseInt(otherVersionNums[index])) {
                // If number at a higher index in version1 is less than corresponding higher index
                // in version2, version1 is less than version2. For example, if version1 =
                // 1_1_0 if any number at right hand side of index 1 in version1 is less than
                // the corresponding number in version2, version1 < version2.
                compResult = -1;
                break;
            }
        }

        // Trailing zero components do not count, so "1.3" and "1.3.0" compare equal.
        // getMatchedOGCVersion relies on this to find equivalent versions.
        if (compResult == 0) {
            if (index < this.versionNumbers_.length) {
                // If version1 has more version numbers than version2, version1 will still be
                // greater. For example, if version1 = 1.1.0.1, version1 will be greater than
                // version2 = 1.1.0. However if all of the versions in right of index in version1
                // are 0, the 2 versions are equivalent.
                for (int i = index; i < this.versionNumbers_.length; i++) {
                    if (Integer.parseInt(this.versionNumbers_[i]) > 0) {
                        compResult = 1;
                        return compResult;
                    }
                }
            } else if (index < otherVersionNums.length) {
                // If version2 has more version numbers than version1, version2 will still be
                // greater. For example, if version2 = 1.1.0.1, version2 will be greater than
                // version1 = 1.1.0. However if all of the versions in right of index in version2
                // are 0, the 2 versions are equivalent.
                for (int i = index; i < otherVersionNums.length; i++) {
                    if (Integer.parseInt(otherVersionNums[i]) > 0) {
                        compResult = -1;
                        return compResult;
                    }
                }
            }
        }

        return compResult;
    }

    /**
     * Returns the string as given, so versions that compare equal may print differently.
     */
    public String toString() {
        return this.versionString_;
    }
}
