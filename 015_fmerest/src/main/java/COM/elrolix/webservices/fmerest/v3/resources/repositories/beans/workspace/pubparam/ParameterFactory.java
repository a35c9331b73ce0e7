/*
 * Maps the raw type string of an original published parameter to a Types constant and builds the
 * matching IParameter wrapper. Types.paramValueOf normalizes the string, private predicates
 * classify the constant, and createParameter tests them in a fixed order, so a type matching
 * several predicates gets the wrapper of the first match. isParamEncoded tells wrappers whether
 * values use WWJD encoding, and createInstance pairs a parameter with a vector-bound or
 * scalar-bound instance.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;

public class ParameterFactory
{
    private static final String ENCODED_SUFFIX = "_ENCODED";
    private static final String OR_ATTR_SUFFIX = "_OR_ATTR";
    /**
     * A raw type starting with either prefix counts as encoded even without the _ENCODED suffix.
     */
    private static final String[] ENCODED_PREFIX = new String[] { "TEXT_EDIT", "GQUERY" };

    /**
     * Constant names match the normalized raw type string; NOVALUE is also what any unrecognized
     * name maps to.
     */
    public static enum Types
    {
        TEXT,
        TEXT_EDIT,
        INTEGER,
        INT,
        FLOAT,
        STRING,
        
        CHOICE,
        FLOAT_OR_CHOICE,
        INT_OR_CHOICE,
        STRING_OR_CHOICE,
        CHOICE_OR_TEXT,

        LISTBOX,

        COORDSYS,
        PASSWORD,               // Hidden

        FONT,
        FILENAME,               // Destination File (OutputFile)
        MULTIFILE,              // Multi-Selection File
        MULTICHOICE,            // Multi-Selection
        DIRNAME,                // "Destination"
        DIRNAME_SRC,            // Source Directory (InputDir)
        NOVALUE,
        FILENAME_MUSTEXIST,     // Source File (InputFile)
        SOURCE_GEODATABASE,
        COLOR_PICK,
        MULTIDIR,
        FILE_OR_URL,

        LOOKUP_CHOICE,

        LOOKUP_LISTBOX,
        RANGE_SLIDER,
        FILEMUSTEXIST,
        NAMED_DB_CONNECTION,
        ACTIVECHOICE_LOOKUP,
        CHECKBOX,
        DEST_GEODATABASE,
        NAMED_CONNECTION,
        FILE,                   // Source File (InputFile)
        ACTIVEGROUP,
        ACTIVEDISCLOSUREGROUP,
        URL,                    // Source URL
        DIR_OR_FILE,            // Source File (InputFile)
            
        TM_DIRECTIVES,
        PUB_PARAMS,
             ;

        /**
         * Upper-cases, then strips _ENCODED and then _OR_ATTR, in that order:
         * "STRING_OR_ATTR_ENCODED" becomes STRING, and any name beginning "TEXT_EDIT_" maps to
         * TEXT_EDIT. The _ENCODED test runs on the name in its original case.
         */
        public static Types paramValueOf(String sName)
        {
            try {
                CharSequence slice = sName.toUpperCase();

                if (sName.endsWith(ENCODED_SUFFIX))
                    slice = slice.subSequence(0, slice.length() - ENCODED_SUFFIX.length());

                if (slice.toString().endsWith(OR_ATTR_SUFFIX))
                    slice = slice.subSequence(0, slice.length() - OR_ATTR_SUFFIX.length());

                if (slice.toString().startsWith("TEXT_EDIT_"))
                    return TEXT_EDIT;

                // MULTIDIRECTORY has no constant of its own and is treated as MULTIDIR.
                if (slice.toString().equals("MULTIDIRECTORY")) {
                    return MULTIDIR;
                }

                return valueOf(slice.toString());
            }
            catch (IllegalArgumentException e) {
                return NOVALUE;
            }
        }
    }

    /**
     * Catches any Throwable, including a failure in getType itself, and reports NOVALUE, so the
     * caller always gets a constant.
     */
    public static Types paramType(IFMEParameter parameter)
    {
        try {
            return ParameterFactory.Types.paramValueOf(parameter.getType());
        }
        catch (Throwable t) {
            return Types.NOVALUE;
        }
    }

    static boolean isParamEncoded(IFMEParameter parameter)
    {
        for (int i = 0; i < ENCODED_PREFIX.length; ++i)
            if (parameter.getType().startsWith(ENCODED_PREFIX[i]))
                return true;

        // The two lookup types count as encoded even when their raw type string has no encoding
        // prefix or suffix.
        return parameter.getType().endsWith(ENCODED_SUFFIX) ||
               paramType(parameter) == Types.LOOKUP_CHOICE ||
               paramType(parameter) == Types.ACTIVECHOICE_LOOKUP;
    }

    /**
     * MULTIDIR, MULTIFILE and FILE_OR_URL are also file-upload types and LOOKUP_LISTBOX is a
     * feature-grouping type, and createParameter tests both of those first, so only LISTBOX and
     * MULTICHOICE get a true result from this test there.
     */
    private static boolean isMultiParam(Types type)
    {
        switch (type) {
            case LISTBOX:           // Multiple-select
            case LOOKUP_LISTBOX:
            case MULTICHOICE:
            case MULTIDIR:
            case MULTIFILE:
            case FILE_OR_URL:
                return true;
        }
        return false;
    }

    private static boolean isFeatureGrouping(Types type)
    {
        return type == Types.LOOKUP_LISTBOX;
    }

    /**
     * Includes the multi-select list types too, but createParameter tests those earlier, so this
     * check ends up selecting the single-select option types.
     */
    private static boolean isOptionListParam(Types type)
    {
        switch (type) {
            case LISTBOX:            // Multiple-select
            case LOOKUP_LISTBOX:
            case MULTICHOICE:
            case CHOICE:
            case CHOICE_OR_TEXT:
            case FLOAT_OR_CHOICE:
            case INT_OR_CHOICE:
            case STRING_OR_CHOICE:
            case LOOKUP_CHOICE:
            case ACTIVECHOICE_LOOKUP:
            case CHECKBOX:
            case ACTIVEGROUP:
            case ACTIVEDISCLOSUREGROUP:
                return true;
        }
        return false;
    }

    public static boolean isUploadFolderParam(Types type)
    {
        switch (type) {
            case DIRNAME_SRC:
            case MULTIDIR:
                return true;
        }
        return false;
    }

    private static boolean isUploadMultiParam(Types type)
    {
        switch (type) {
            case MULTIDIR:
            case MULTIFILE:
            case FILE_OR_URL:
                return true;
        }
        return false;
    }

    private static boolean isUploadSingleParam(Types type)
    {
        switch (type) {
            case FILE:
            case DIR_OR_FILE:
            case FILENAME_MUSTEXIST:
            case DIRNAME_SRC:
            case SOURCE_GEODATABASE:
            case FILEMUSTEXIST:
                return true;
        }
        return false;
    }

    /**
     * Union of the multi-upload and single-upload sets; createParameter tests it first.
     */
    private static boolean isFileUpload(Types type)
    {
        switch (type) {
            case FILE:
            case DIR_OR_FILE:
            case DIRNAME_SRC:
            case FILENAME_MUSTEXIST:
            case SOURCE_GEODATABASE:
            case FILEMUSTEXIST:
            case MULTIDIR:
            case MULTIFILE:
            case FILE_OR_URL:
                return true;
        }
        return false;
    }

    public static IParameter createParameter(IFMEParameter original)
    {
        return createParameter(original, null);
    }

    /**
     * The order of tests decides the wrapper: FILE_OR_URL is both file-upload and multi and
     * becomes a MultiFileParameter, LISTBOX is both multi and option-list and becomes a
     * MultiOptionsParameter, and CHOICE reaches the option-list test and becomes an
     * OptionsParameter. Types no test matches, NOVALUE among them, get a BasicParameter. optional
     * is passed through unchanged.
     */
    public static IParameter createParameter(IFMEParameter original, Boolean optional)
    {
        // Calls paramValueOf directly rather than paramType, so an exception thrown by getType is
        // not turned into NOVALUE here.
        final Types type = Types.paramValueOf(original.getType());

        if (isFileUpload(type)) {
            if (isUploadMultiParam(type)) {
                return new MultiFileParameter(original, type, optional);
            }
            else if (isUploadSingleParam(type)) {
                return new BasicParameter(original, type, optional);
            }

            return new BasicParameter(original, type, optional);
        }
        else if (isFeatureGrouping(type)) {
            return new FeatureGroupingParameter(original, type, optional);
        }
        else if (isMultiParam(type)) {
            return new MultiOptionsParameter(original, type, optional);
        }
        else if (isOptionListParam(type)) {
            return new OptionsParameter(original, type, optional);
        }
        else if (type == Types.RANGE_SLIDER) {
            return new RangeSliderParameter(original, type, optional);
        }
        else if (type == Types.NAMED_DB_CONNECTION) {
            return new DatabaseConnectionParameter(original, type, optional);
        }
        else if (type == Types.NAMED_CONNECTION) {
            return new WebServiceConnectionParameter(original, type, optional);
        }
        else if (type == Types.TM_DIRECTIVES) {
            return new ObjectParameter(original, type, optional);
        }
        else if (type == Types.PUB_PARAMS) {
            return new ObjectListParameter(original, type, optional);
        }
        else {
            return new BasicParameter(original, type, optional);
        }
    }

    /**
     * Chosen by instanceof, so subclasses of MultiOptionsParameter also get a VectorBoundInstance;
     * every other parameter gets a ScalarBoundInstance.
     */
    public static IInstance createInstance(IParameter parameter)
    {
        return (parameter instanceof MultiOptionsParameter)
                ? new VectorBoundInstance(parameter)
                : new ScalarBoundInstance(parameter);
    }

    /**
     * Builds the parameter with optional left null, then picks the instance kind from it.
     */
    public static IInstance createInstance(IFMEParameter original)
    {
        return createInstance(createParameter(original));
    }
}
