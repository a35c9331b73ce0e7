/*
 * Declares an annotation that Spring treats as the Transactional it carries, for use on a whole
 * class or on a single method.
 */
package COM.elrolix.webservices.fmerest4.common.annotations;

import COM.elrolix.fmeserver.api.FMEServerException;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Transactional;

/**
 * Runtime retention is needed because Spring finds the transaction settings by reflection when it
 * builds its proxies. With a shorter retention the annotation would be invisible and no
 * transaction would start.
 */
@Target( { ElementType.METHOD, ElementType.TYPE } )
@Retention( RetentionPolicy.RUNTIME )

/**
 * Meta-annotation to wrap {@link Transactional} annotation because some of our API
 * exception inherit from {@link Exception}, which isn't a {@link RuntimeException}, which means
 * that the default rollback behaviour won't rollback the transaction on thrown exceptions.
 * This wrapper enables a sane enabling of rollback for all control paths.
 */
@Transactional( rollbackFor = FMEServerException.class )
public @interface TransactionalWithCheckedExceptions
{

}
