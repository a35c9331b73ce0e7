package COM.elrolix.fmeserver.services.security.authentication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.security.test.context.support.WithSecurityContext;

/**
 * WithMockCustomUser provides an easy way to specify the properties for a mock test user. In can be used
 * at the class or method level. For example:
 *
@Test
@WithMockCustomUser(name = "some_name")
public void test(){
    ...
}
 NOTE: Populating the entire class of test methods is done by specifying "@WithMockCustomUser" before the class name.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@WithSecurityContext(factory = WithMockCustomUserSecurityContextFactory.class)
public @interface WithMockCustomUser {

    /**
     * The GUID to set on the IFMEIdentity object stored within the SecurityContext.
     *
     * @return the GUID
     */
    String id() default "622cbd61-ae88-4e2a-ba8e-92dc9b1ef21c";

    /**
     * The userName to set on the IFMEIdentity object stored within the SecurityContext.
     *
     * @return the userName
     */
    String name() default "author";

    /**
     * The token to set on the IFMEIdentity object stored within the SecurityContext.
     *
     * @return the token
     */
    String token() default "author-token";

}
