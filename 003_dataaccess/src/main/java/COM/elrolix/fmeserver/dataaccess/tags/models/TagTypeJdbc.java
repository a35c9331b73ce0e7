/*
 * Maps the integer codes 0 and 1 to the STANDARD and STREAM tag types. Any other code makes
 * fromInteger throw IllegalArgumentException, with the code as its message.
 */
package COM.elrolix.fmeserver.dataaccess.tags.models;

public enum TagTypeJdbc {

    STANDARD(0),
    STREAM(1);

    TagTypeJdbc(int type) {}

    public static TagTypeJdbc fromInteger(int type) {
        switch (type) {
            case 0: {
                return TagTypeJdbc.STANDARD;
            }
            case 1: {
                return TagTypeJdbc.STREAM;
            }
        }
        throw new IllegalArgumentException(String.valueOf(type));
    }
}
