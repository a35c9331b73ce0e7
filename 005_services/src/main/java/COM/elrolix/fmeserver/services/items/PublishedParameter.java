/*
 * An immutable service-layer copy of a published parameter. toService copies each field of a
 * PublishedParameterJdbc one to one into public final fields.
 */
package COM.elrolix.fmeserver.services.items;

import COM.elrolix.fmeserver.dataaccess.items.models.PublishedParameterJdbc;

/**
 * A published parameter of a workspace.
 */
public class PublishedParameter {
    public final long id;
    public final String name;
    public final String description;
    public final String defaultValue;
    public final String paramType;
    public final String optionsType;
    public final String options;
    /**
     * Read from column 8 by PublishedParameterDao, where SQL NULL becomes false.
     */
    public final boolean isOptional;
    public final String guiLine;

    public PublishedParameter(long id, String name, String description, String defaultValue, String paramType,
            String optionsType, String options, boolean isOptional, String guiLine) {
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

    /**
     * Package-private and used by PublishedParameterService's stream mapping. Arguments are
     * positional, and six neighbouring String parameters would compile even if swapped, so the
     * order must match the constructor exactly.
     */
    static PublishedParameter toService(PublishedParameterJdbc jdbc) {
        return new PublishedParameter(jdbc.id, jdbc.name, jdbc.description, jdbc.defaultValue, jdbc.paramType,
                jdbc.optionsType, jdbc.options, jdbc.isOptional, jdbc.guiLine);
    }
}
