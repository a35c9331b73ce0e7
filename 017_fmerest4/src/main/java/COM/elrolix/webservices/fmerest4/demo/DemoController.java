/*
 * Serves a fixed text body on GET /demo as a simple reachability check, and @ApiIgnore keeps this
 * endpoint out of the generated Swagger documentation.
 */
package COM.elrolix.webservices.fmerest4.demo;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/demo")
@ApiIgnore
public class DemoController
{
    @GetMapping
    public String index()
    {
        return "Test endpoint response";
    }
}
