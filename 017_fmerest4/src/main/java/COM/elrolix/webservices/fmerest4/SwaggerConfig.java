/*
 * Builds the API documentation for springfox. One Docket gives display titles to the tag names
 * from IApplicationConstants and documents every handler path in this module's package. It
 * attaches title and contact details. It declares a basic authentication scheme and applies it to
 * all paths through a security context that refers to the scheme by name.
 */
package COM.elrolix.webservices.fmerest4;

import static COM.elrolix.webservices.fmerest4.IApplicationConstants.*;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.BasicAuth;
import springfox.documentation.service.Contact;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.service.Tag;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
public class SwaggerConfig {

  @Bean
  public Docket api() {
    // The order of these tags is the order in which they are declared. An endpoint whose tag name
    // matches none of these values gets no title from here.
    return (
        new Docket(DocumentationType.SWAGGER_2).tags(
            new Tag(kSwaggerTagBroadcast, "Broadcast Messages"),
            new Tag(kSwaggerTagLicensing, "Licensing"),
            new Tag(kSwaggerTagMetrics, "Metrics"),
            new Tag(kSwaggerTagResources, "Resources"),
            new Tag(kSwaggerTagStreams, "Streams"),
            new Tag(kSwaggerTagJobs, "Jobs"),
            new Tag(kSwaggerTagSecurity, "Security"),
            new Tag(kSwaggerTagEngines, "Engines"),            
            new Tag(kSwaggerTagConfiguration, "Configuration"),      
            new Tag(kSwaggerTagDeployment, "Deployment"),
            new Tag(kSwaggerTagPermissions, "Permissions"),
            new Tag(kSwaggerTagQueues, "Queues")
          )
          .select()
          .apis(
              RequestHandlerSelectors.basePackage("COM.elrolix.webservices.fmerest4"))
          .paths(PathSelectors.any())
          .build()
          .apiInfo(apiInfo())
          .securitySchemes(Collections.singletonList(securityScheme()))
          .securityContexts(Collections.singletonList(securityContexts())));
  }

  private ApiInfo apiInfo() {
    // The arguments are, in order: the title, an HTML description shown in the UI, the version
    // "4", an empty terms URL, the contact, an empty license and license URL, and no vendor
    // extensions.
    return new ApiInfo("FME Server REST API V4",
      "FME Server REST API V4 is currently in Technology Preview. <br><br><b>Note:</b> This REST API is still under active development, so please expect changes to the current behavior. We do not recommend using the FME Server REST API V4 in production environments. <br><br>You accept all risks of using Technology Preview materials whether or not the risks are foreseeable or reasonable.",
      "4",
      "",
      new Contact("Vendor Corp.", "https://vendor.example/", ""),
      "",
      "",
      Collections.emptyList()
     );
  }

  private SecurityContext securityContexts() {
    // Every path gets the basic authentication reference, so the UI offers credentials for each
    // operation.
    return SecurityContext.builder()
        .securityReferences(Collections.singletonList(basicAuthReference()))
        .forPaths(PathSelectors.any())
        .build();
  }

  private SecurityScheme securityScheme() {
    // The string "basicAuth" must match the name used in basicAuthReference, because the context
    // finds the scheme by name.
    return new BasicAuth("basicAuth");
  }

  private SecurityReference basicAuthReference() {
    // The scope array is empty because basic authentication has no scopes.
    return new SecurityReference("basicAuth", new AuthorizationScope[]{});
  }

}
