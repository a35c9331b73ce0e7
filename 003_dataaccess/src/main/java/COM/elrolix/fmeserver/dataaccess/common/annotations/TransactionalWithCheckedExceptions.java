package COM.elrolix.fmeserver.dataaccess.common.annotations;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Transactional;

/**
 * This annotation is equivalent to @Transactional, except roll-backs are also applied to checked FMEServer exceptions.
 * <p>
 * By default, Spring rolls back a transaction only when unchecked exceptions are thrown.<br>
 * For more information on Spring transactions, see:
 * <ul>
 *   <li>{@link org.springframework.transaction.annotation.Transactional}</li>
 *   <li>{@link org.springframework.transaction.interceptor.DefaultTransactionAttribute#rollbackOn}</li>
 * </ul>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Transactional(rollbackFor = {FMEServerException.class})
public @interface TransactionalWithCheckedExceptions {
}
