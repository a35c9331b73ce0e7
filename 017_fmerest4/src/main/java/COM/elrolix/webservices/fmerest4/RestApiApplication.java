/*
 * Starts the Spring application in one of two ways: main runs it standalone, and configure serves
 * a servlet container that deploys it as a web archive. Both point Spring at this class, whose
 * annotation scans four package roots.
 */
package COM.elrolix.webservices.fmerest4;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication(scanBasePackages = {"COM.elrolix.fmeserver.dataaccess",
    "COM.elrolix.fmeserver.common", "COM.elrolix.fmeserver.services",
    "COM.elrolix.webservices.fmerest4"})
public class RestApiApplication
    extends SpringBootServletInitializer
    {

  @Override
  protected SpringApplicationBuilder configure(
      final SpringApplicationBuilder application) {
    // Using this class as the source gives a container deployment the same scanning and
    // auto-configuration as main.
    return application.sources(RestApiApplication.class);
  }

  public static void main(final String[] args) {
    SpringApplication.run(RestApiApplication.class,
        args);
  }
}
