/*
 * Wraps a Properties object so that callers read web application settings through named constants
 * rather than raw key strings.
 */
package COM.elrolix.webservices.fmerest4.common.beans;

import java.util.Properties;

import org.springframework.util.NumberUtils;

/**
 * Class for managing access to, and specification of, web application configuration parameters.
 */
public class WebApplicationConfig {

    /**
     * Each constant carries the properties key it reads; for example, DatabaseType reads
     * "DB_TYPE". The constant's own name is never used as a key.
     */
    public enum ConfigParameter {
        DatabaseStatementsPath("DB_SQLSTMTS_PATH"),
        DatabaseType("DB_TYPE"),
        DatabasePassword("DB_PASSWORD"),
        DatabaseDriverClassName("DB_DRIVER"),
        DatabaseJdbcUrl("DB_JDBC_URL"),
        DatabaseUsername("DB_USERNAME"),
        DatabaseIdleTimeoutSeconds("DB_CONNECT_EXPIRY"),
        NetworkResourceTypeDisabled("NETWORK_SHARED_RESOURCE_TYPE_DISABLED"),
        LocalizationRootPath("RESOURCE_PATH"),
        LocaleConfigPath("LOCALE_CONFIG_PATH");

        private final String name;

        ConfigParameter(String name) {
            this.name = name;
        }
    }

    private final Properties props_;

    public WebApplicationConfig(Properties properties) {
        props_ = properties;
    }

    /**
     * Returns null for a key that is absent.
     */
    private String getProperty(String propertyName) {
        return props_.getProperty(propertyName);
    }

    public String getProperty(ConfigParameter parameter) {
        return getProperty(parameter.name);
    }

    /**
     * Get the configuration parameter value as a long.
     *
     * @param parameter The parameter (from {@link ConfigParameter})
     * @return The corresponding long value
     */
    public long getLongProperty(ConfigParameter parameter) {
        // Example: DB_CONNECT_EXPIRY set to "300" gives 300L. A missing or non-numeric value makes
        // Spring's parser throw instead of returning a default.
        return NumberUtils.parseNumber(getProperty(parameter), Long.class);
    }

    /**
     * Returns the held instance itself, so changes made by a caller are seen by later lookups
     * through this config.
     */
    public Properties getProperties() {
        return props_;
    }
}
