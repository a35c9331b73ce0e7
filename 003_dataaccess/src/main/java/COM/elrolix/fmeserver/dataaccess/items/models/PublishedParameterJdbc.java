/*
 * Immutable holder for one published parameter's attributes. Each public final field is copied
 * unchanged from the constructor argument of the same name, with no validation, so null strings
 * are kept.
 */
package COM.elrolix.fmeserver.dataaccess.items.models;

/**
 * Silences the IDE inspection that suggests narrower visibility for these public members.
 */
@SuppressWarnings("WeakerAccess")
public class PublishedParameterJdbc {
    
    public final long id;
    public final String name;
    public final String description;
    public final String defaultValue;
    public final String paramType;
    public final String optionsType;
    public final String options;
    /**
     * A primitive boolean, so unlike the string fields it can never be null.
     */
    public final boolean isOptional;
    public final String guiLine;

    public PublishedParameterJdbc(long id,
                                  String name,
                                  String description,
                                  String defaultValue,
                                  String paramType,
                                  String optionsType,
                                  String options,
                                  boolean isOptional,
                                  String guiLine) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.paramType = paramType;
        this.optionsType = optionsType;
        this.options = options;
        this.isOptional = isOptional;
        this.guiLine = guiLine;
    }
}
