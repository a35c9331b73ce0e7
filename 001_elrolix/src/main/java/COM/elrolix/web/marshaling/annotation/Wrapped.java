package COM.elrolix.web.marshaling.annotation;

import COM.elrolix.webservices.SyntaxDialect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A collection (type or property) whose entries are wrapped under {@link #child()}
 * when marshaled in the given {@link #dialect()}: {"child": [...]} instead of [...].
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
public @interface Wrapped {
	/** Name of each entry's element. */
	String child();

	/** The dialect in which the entries are wrapped. */
	SyntaxDialect dialect();
}
