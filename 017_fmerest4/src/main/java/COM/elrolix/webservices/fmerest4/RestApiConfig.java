/*
 * Builds the beans the web module needs at startup, all derived from one server configuration
 * file. applicationConfig loads that file from the path given by the Spring environment. Its
 * properties then yield the locale and the localization root, which feed the resource bundle, the
 * logger, the fixed locale resolver and the message source. The validator shares that message
 * source. Spring orders creation through the method parameters, so a bean is built only after
 * those it takes.
 */
package COM.elrolix.webservices.fmerest4;

import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;
import COM.elrolix.utility.FMEServerConfigFile;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.fmerest4.common.beans.ExceptionContentNegotiatorFilter;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Locale;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.env.Environment;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.FixedLocaleResolver;

@Configuration
public class RestApiConfig {

  @Bean
  public Locale configLocale(final ApplicationConfig config) {
    final String localePath = config.getProperty(
        ApplicationConfig.ConfigParameter.LocaleConfigPath);
    return FMEResourceUtil.getFMELocale(localePath);
  }

  @Bean
  public MessageLogger messageLogger(final ApplicationConfig config,
      final Environment environment, final IFMEResourceBundle resourceBundle,
      final Locale configLocale) {
    // Environment.getProperty returns null when a key is not set, and these values are passed on
    // unchanged.
    final String logFileName = environment.getProperty(
        "fmeserver.logging.filename");
    final String logConfigPath = environment.getProperty(
        "fmeserver.logging.configpath");
    final String resourcePath = config.getProperty(
        ApplicationConfig.ConfigParameter.LocalizationRootPath);
    final MessageLogger logger = new MessageLogger(resourcePath,
        "clients.fmerest4.fmerest4", configLocale, logConfigPath);
    // The logger is given its file before anything is logged, and the bundle is attached before
    // the first message goes out.
    logger.init(logFileName);
    logger.addMessageResourceBundle(resourceBundle);
    logger.inform(MessageConstants.kResLoggerInit);
    return logger;
  }

  @Bean
  public IFMEResourceBundle resourceBundle(final ApplicationConfig config,
      final Locale configLocale) {
    final String resourcePath = config.getProperty(
        ApplicationConfig.ConfigParameter.LocalizationRootPath);
    final IFMEResourceBundle resourceBundle =
        FMEResourceManager.getResourceBundle(configLocale, "fmeserver",
            resourcePath);
    return resourceBundle;
  }

  /*
   * Static Locale based on the configuration settings.
   */
  @Bean
  public LocaleResolver localeResolver(final Locale configLocale) {
    // A fixed resolver ignores the request's language headers, so every request gets the
    // configured locale.
    final FixedLocaleResolver resolver = new FixedLocaleResolver();
    resolver.setDefaultLocale(configLocale);
    return resolver;
  }

  /*
   * Spring MessageBundle configuration
   */
  @Bean
  public MessageSource messageSource(final ApplicationConfig config) {
    final String resourcePath = config.getProperty(
        ApplicationConfig.ConfigParameter.LocalizationRootPath);
    final ReloadableResourceBundleMessageSource messageSource =
        new ReloadableResourceBundleMessageSource();
    // If the root is /res, the basename becomes file:/res/clients/fmerest4/fmerest4, and locale
    // files such as fmerest4_en.properties are looked up in that directory.
    messageSource.setBasename(
        String.format("file:%s", Paths.get(resourcePath, "clients", "fmerest4", "fmerest4")));
    messageSource.setDefaultEncoding("UTF-8");
    return messageSource;
  }

  /*
   * @Valid message source configuration
   */
  @Bean
  public LocalValidatorFactoryBean getValidator(
      final MessageSource messageSource) {
    final LocalValidatorFactoryBean localValidatorFactoryBean =
        new LocalValidatorFactoryBean();
    // Bean validation messages therefore resolve from the same files as other messages.
    localValidatorFactoryBean.setValidationMessageSource(messageSource);
    return localValidatorFactoryBean;
  }

  @Bean
  public ApplicationConfig applicationConfig(final Environment environment) {
    // A missing property yields a null path. A read failure is printed to stderr, because the
    // logger needs this bean and cannot exist yet, and is then rethrown unchecked so startup
    // stops.
    final String path = environment.getProperty("fmeserver.config.filepath");
    try {
      return (new ApplicationConfig(
          FMEServerConfigFile.getServerConfigFileProperties(path)));
    } catch (IOException e) {
      // There is no logger at this point.
      System.err.println("Unable to load file parameters from fmeserver.config.filepath: " + path);
      System.err.println(e.getLocalizedMessage());
      throw new RuntimeException(e);
    }
  }
  
  @Bean
  public COM.elrolix.fmeserver.Configuration configuration(ApplicationConfig config, MessageLogger log) {
    // init has to run before configuration() returns the static instance. Taking the logger as a
    // parameter makes Spring create it first.
    COM.elrolix.fmeserver.Configuration.init(config.getProperties(), log);
    return COM.elrolix.fmeserver.Configuration.configuration();
  }

  @Bean
  public FilterRegistrationBean<ExceptionContentNegotiatorFilter> exceptionContentNegotiatorFilter() {
    FilterRegistrationBean<ExceptionContentNegotiatorFilter> filterRegBean =
        new FilterRegistrationBean<ExceptionContentNegotiatorFilter>();
    // No URL patterns are set, so Spring Boot maps the filter to every request.
    filterRegBean.setFilter(new ExceptionContentNegotiatorFilter());
    return filterRegBean;
  }
}
