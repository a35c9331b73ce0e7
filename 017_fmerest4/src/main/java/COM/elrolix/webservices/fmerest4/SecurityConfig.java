/*
 * Sets up request security: the injected provider backs the authentication manager, and the token
 * and basic filters both authenticate through that manager. Every request needs authentication
 * except the documentation paths, which bypass the filter chain. Sessions are stateless, so each
 * request must carry its own credentials. Failures go to the injected entry point.
 */
package COM.elrolix.webservices.fmerest4;

import COM.elrolix.fmeserver.services.security.authentication.CustomAuthenticationProvider;
import COM.elrolix.webservices.fmerest4.security.authentication.CustomAuthenticationEntryPoint;
import COM.elrolix.webservices.fmerest4.security.authentication.CustomBasicAuthenticationFilter;
import COM.elrolix.webservices.fmerest4.security.authentication.FmeTokenAuthenticationFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;

@Configuration
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

  private final CustomAuthenticationProvider authentication_;
  private final CustomAuthenticationEntryPoint entryPoint_;

  public SecurityConfig(
      final CustomAuthenticationProvider authentication,
      final CustomAuthenticationEntryPoint entryPoint) {
    authentication_ = authentication;
    entryPoint_ = entryPoint;
  }

  @Override
  protected void configure(final AuthenticationManagerBuilder builder) {
    // authenticationManager() in the two filter beans returns the manager built here, so both
    // filters check credentials against this provider.
    builder.authenticationProvider(authentication_);
  }

  /**
   * Ignored paths skip the whole security filter chain, so neither the token filter nor the basic
   * filter runs on them.
   */
  @Override
  @SuppressWarnings("squid:S4502")
  public void configure(final WebSecurity web) {
    // These resources can be accessed by anyone,
    // regardless of authentication status.
    web.ignoring().antMatchers(new String[] {"/swagger-ui/**",
        "/swagger-resources/**", "/v2/api-docs"});
  }

  @Override
  @SuppressWarnings("squid:S4502")
  protected void configure(final HttpSecurity http) throws Exception {
    // @formatter:off
    http.authorizeRequests(authorize -> authorize.anyRequest().authenticated())
        .csrf(csrf -> csrf.disable())
        .addFilter(httpTokenFilter())
        .addFilter(customBasicAuthenticationFilter())
        .anonymous(anonymous -> anonymous.disable())
        .sessionManagement(sessionManagement ->
            sessionManagement.sessionCreationPolicy(
                SessionCreationPolicy.STATELESS))
        .exceptionHandling(exception -> exception.authenticationEntryPoint(entryPoint_))
        .headers(headers -> {
          // With these three turned off, the frame options, XSS protection and content type
          // options response headers are not written.
          headers.frameOptions(frame -> frame.disable());
          headers.xssProtection(xss -> xss.disable());
          headers.contentTypeOptions(contentType -> contentType.disable());
        });
    // @formatter:on
  }

  @Bean
  public FmeTokenAuthenticationFilter httpTokenFilter() throws Exception {
    final FmeTokenAuthenticationFilter filter =
        new FmeTokenAuthenticationFilter();
    // The filter is given the shared manager after it is built, not through its constructor.
    filter.setAuthenticationManager(authenticationManager());
    return filter;
  }

  @Bean
  public CustomBasicAuthenticationFilter customBasicAuthenticationFilter()
      throws Exception {
    // Unlike the token filter, this one receives the manager through its constructor.
    return (new CustomBasicAuthenticationFilter(authenticationManager()));
  }
}
