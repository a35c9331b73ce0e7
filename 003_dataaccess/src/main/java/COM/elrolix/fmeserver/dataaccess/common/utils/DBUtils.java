package COM.elrolix.fmeserver.dataaccess.common.utils;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class DBUtils {

    /**
     * Returns the {@link Optional} produced by the primary supplier if it holds a value,
     * otherwise retrieves a second {@link Optional} using the fallback supplier, and returns it.
     *
     * @param primarySupplier  the primary supplier which should return a {@code Optional}
     * @param fallbackSupplier the fallback supplier which should return a {@code Optional}
     * @return the primary {@link Optional} if present, otherwise the fallback {@link Optional}
     * @throws NullPointerException if a supplier that is needed is {@code null}
     */
    public static <T> Optional<T> optionalOr(Supplier<Optional<T>> primarySupplier, Supplier<Optional<T>> fallbackSupplier) {
        Objects.requireNonNull(primarySupplier);
        // The primary supplier must not return null, or isPresent() throws NullPointerException.
        Optional<T> optionalReturn = primarySupplier.get();
        if (optionalReturn.isPresent()) {
            return optionalReturn;
        }
        // The fallback is checked only when needed, so a null fallback goes unnoticed while the
        // primary holds a value.
        Objects.requireNonNull(fallbackSupplier);
        // Returned as is, so the result may still be empty.
        return fallbackSupplier.get();
    }
}
