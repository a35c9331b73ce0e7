/*
 * Turns trimmed strings into an Integer or an enum constant. Null, blank or unknown input gives an
 * empty Optional instead of an exception.
 */
package COM.elrolix.fmeserver.dataaccess.common.utils;

import java.util.Optional;

/**
 * Parsing of stored configuration values that may be empty or malformed: such a value gives an
 * empty Optional instead of an exception.
 */
public class ParsingUtils {

    /**
     * A null value fails at trim with a NullPointerException, which is caught like a number format
     * error. For example, " 42 " gives 42.
     */
    public static Optional<Integer> toInteger(String value) {
        try {
            return Optional.of(Integer.parseInt(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return Optional.empty();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Optional<Enum> toEnum(Class<? extends Enum> enumClass, String value) {
        if (value == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(Enum.valueOf((Class) enumClass, value.trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
