/*
 * Wraps a Properties object so settings are read through a fixed set of enum keys rather than raw
 * strings. Each ConfigParameter carries the property key to look up, either as text or parsed to a
 * long.
 */
package COM.elrolix.fmeserver.common.beans;

import java.util.Properties;

import org.springframework.util.NumberUtils;

public class ApplicationConfig {

    /**
     * The constructor stores the same Properties instance it receives, and getProperties hands
     * that instance back. Edits made through either reference show up in later lookups.
     */
    private final Properties props_;

    public ApplicationConfig(Properties properties) {
        props_ = properties;
    }

    private String getProperty(String propertyName) {
        return props_.getProperty(propertyName);
    }

    public String getProperty(ConfigParameter parameter) {
        // Looks up the enum's stored key, not its constant name. For example, DatabaseJdbcUrl
        // reads the key "DB_JDBC_URL".
        return getProperty(parameter.name);
    }

    public long getLongProperty(ConfigParameter parameter) {
        // If the text cannot be parsed as a long, parseNumber throws instead of returning a
        // default. For example, "300" under DB_CONNECT_EXPIRY yields 300L, and the Long is unboxed
        // by the cast.
        return (long) NumberUtils.parseNumber(getProperty(parameter), Long.class);
    }

    public Properties getProperties() {
        return props_;
    }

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
        LocaleConfigPath("LOCALE_CONFIG_PATH"),

        SharedResourceLogFileName("SHAREDRESOURCE_LOG_FILE_NAME"),
        SharedResourceLogConfigPath("SHAREDRESOURCE_LOG_CONFIG_PATH");


        /**
         * The property key for this constant. It differs from the constant's own name, so renaming
         * a constant leaves its key unchanged.
         */
        private final String name;

        ConfigParameter(String name) {
            this.name = name;
        }
    }
}
