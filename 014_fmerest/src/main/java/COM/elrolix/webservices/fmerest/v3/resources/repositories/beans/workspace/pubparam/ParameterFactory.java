package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;

/**
 * Maps a parameter's raw type string onto Types and picks the concrete parameter class for it;
 * unknown or unreadable types fall back to NOVALUE and a BasicParameter.
 */
public class ParameterFactory {

    ////=========- P U B L I C   S U B - E N I T I E S -======================////////////////////////////////////////////////

    public static enum Types {
            TEXT, TEXT_EDIT
        ,   INTEGER, INT
        ,   FLOAT
        ,   STRING
        ,   CHOICE, FLOAT_OR_CHOICE, INT_OR_CHOICE, STRING_OR_CHOICE, CHOICE_OR_TEXT
        ,   LISTBOX, COORDSYS, PASSWORD, FONT, FILENAME, MULTIFILE, MULTICHOICE, DIRNAME, DIRNAME_SRC, NOVALUE, FILENAME_MUSTEXIST, SOURCE_GEODATABASE, COLOR_PICK, MULTIDIR, FILE_OR_URL, LOOKUP_CHOICE
        ,   LOOKUP_LISTBOX, RANGE_SLIDER, FILEMUSTEXIST, NAMED_DB_CONNECTION, ACTIVECHOICE_LOOKUP, CHECKBOX, DEST_GEODATABASE, NAMED_CONNECTION
        ,   FILE, ACTIVEGROUP, ACTIVEDISCLOSUREGROUP, URL, DIR_OR_FILE, TM_DIRECTIVES, PUB_PARAMS, GUI_LINE_TABLE, DATE, DATETIME
        ,   DATE_TIME
        ,   ENCODING, STRING_OR_ENCODING, GEOMETRY, GEOMETRY_PICK
        ;

        /**
         * Extracts the enum value for a string value. The _ENCODED suffix shall be removed directly because
         * of the weird way that the  enum value of a string is extracted. Also the _OR_ATTR will be removed because 
         * the enum does not contain these values.
         * @param sName to extract the enum value for
         * @return extracted enum value
         */
        public static Types paramValueOf( String sName ) {
            // Example: "CHOICE_OR_ATTR_ENCODED" loses "_ENCODED" first, then "_OR_ATTR", leaving
            // "CHOICE". The order matters because _ENCODED is the outer suffix.
            final String kSuffixEncoded = "_ENCODED";
            final String kSuffixAttr    = "_OR_ATTR";
            try {
                CharSequence slice = sName.toUpperCase();
                if ( sName.endsWith( kSuffixEncoded ) ) slice = slice.subSequence( 0, slice.length() - kSuffixEncoded.length() );
                if ( slice.toString().endsWith( kSuffixAttr ) ) slice = slice.subSequence( 0, slice.length() - kSuffixAttr.length() );

                // Map workspace interactive parameter types onto the known types
                final String type = slice.toString();
                // Every TEXT_EDIT_ variant becomes TEXT_EDIT. The listed names have no enum entry
                // of their own, so they are served as plain TEXT.
                if ( type.startsWith( "TEXT_EDIT_" ) ) {
                    slice = TEXT_EDIT.name();
                } else if ( type.equals( "MULTIDIRECTORY" ) ) {
                    slice = MULTIDIR.name();
                } else if  ( type.equals( "DYNAMIC_SINGLE_SELECT" ) ||
                             type.equals( "DYNAMIC_MULTI_SELECT" ) ||
                             type.equals( "STRING_OR_LOOKUP_CHOICE" ) ||
                             type.equals( "WEBFILE" ) ||
                             type.equals( "WEB_SELECT" ) ||
                             type.equals( "NEW_ATTR" ) ||
                             type.equals( "ATTRLIST" ) ||
                             type.equals( "PROJ_COORDSYS" ) ||
                             type.equals( "CSMAP_COORDSYS" ) ) {
                    slice = TEXT.name();
                }
                // valueOf needs an exact match. Any other name throws IllegalArgumentException,
                // which becomes NOVALUE. A null name throws NullPointerException, which is not
                // caught here.
                return valueOf(slice.toString());
            } catch ( IllegalArgumentException iae ) {
                return NOVALUE;
            }
        }
    }

    ////=========- P U B L I C   M E T H O D S -==============////////////////////////////////////////////////

    public static Types paramType( IFMEParameter p ) {
        // Catches Throwable, so a null type or any failure from getType yields NOVALUE instead of
        // propagating.
        try {
    		return Types.paramValueOf( p.getType() );
        } catch( final Throwable th ) {
        	return Types.NOVALUE;
        }
    }

    ////=========- P A C K A G E   M E T H O D S -============////////////////////////////////////////////////

    static boolean isParamEncoded( IFMEParameter p ) {
        // A parameter counts as encoded if its raw type string has one of these prefixes (checked
        // case-sensitively), ends with _ENCODED, or maps to one of the two lookup-choice types.
        for ( final String prefix : ENCODED_PREFIX ) {
            if ( p.getType().startsWith( prefix ) ) return true;
        }
        return p.getType().endsWith( ENCODED_SUFFIX ) ||
               paramType( p ) == Types.LOOKUP_CHOICE ||
               paramType( p ) == Types.ACTIVECHOICE_LOOKUP;
    }

    ////=========- P R I V A T E   M E T H O D S -============////////////////////////////////////////////////

    private static boolean isMultiParam( Types type ) {
        // In createParameter, MULTIDIR, MULTIFILE and FILE_OR_URL are taken by the upload branch
        // first, and LOOKUP_LISTBOX by feature grouping. Only LISTBOX and MULTICHOICE reach the
        // MultiOptionsParameter branch.
        switch ( type ) {
            case LISTBOX:
            case LOOKUP_LISTBOX:
            case MULTICHOICE:
            case MULTIDIR:
            case MULTIFILE:
            case FILE_OR_URL:
                return true;
            default:
                return false;
        }
    }

    /**
     * LOOKUP_LISTBOX is also in the multi and option-list sets. It is tested before them so it
     * gets its own class.
     */
    private static boolean isFeatureGrouping( Types type ) {
        return type == Types.LOOKUP_LISTBOX;
    }

    private static boolean isOptionListParam( Types type ) {
        switch ( type ) {
            case LISTBOX:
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
            default:
                return false;
        }
    }

    private static boolean isUploadMultiParam( Types type ) {
        switch ( type ) {
            case MULTIDIR:
            case MULTIFILE:
            case FILE_OR_URL:
                return true;
            default:
                return false;
        }
    }

    private static boolean isUploadSingleParam( Types type ) {
        switch ( type ) {
            case SOURCE_GEODATABASE:
            case FILENAME_MUSTEXIST:
            case FILEMUSTEXIST:
            case DIRNAME_SRC:
            case FILE:
            case DIR_OR_FILE:
                return true;
            default:
                return false;
        }
    }

    /**
     * This is the union of the multi and single upload sets. Keep it in step with both when adding
     * a type.
     */
    private static boolean isFileUpload( Types type ) {
        switch ( type ) {
            case MULTIDIR:
            case MULTIFILE:
            case FILE_OR_URL:
            case SOURCE_GEODATABASE:
            case FILENAME_MUSTEXIST:
            case FILEMUSTEXIST:
            case DIRNAME_SRC:
            case FILE:
            case DIR_OR_FILE:
                return true;
            default:
                return false;
        }
    }

    private static boolean isEncodingParam( Types type ) {
        switch ( type ) {
            case ENCODING:
            case STRING_OR_ENCODING:
                return true;
            default:
                return false;
        }
    }

    ////=========- P U B L I C   F A C T O R I E S -==========////////////////////////////////////////////////

    /**
     * 
     * @param original  base instance to use
     * @param showInternalRepresentation - whether we should show the internal representation or not
     */
    public static IParameter createParameter( IFMEParameter original, boolean showInternalRepresentation ) {
        // The class is chosen from the type alone; the flag is applied afterwards.
        return createParameter( original ).withInternalRepresentation( showInternalRepresentation );
    }
    
    public static IParameter createParameterLiteral( IFMEParameter original, boolean literal ) {
    	final BasicParameter parameter = createParameter( original );
    	parameter.setLiteral( literal );
        return parameter.withLiteral();
    }

    /**
     * 
     * @param original  base instance to use
     */
    public static BasicParameter createParameter( IFMEParameter original ) {
        // The order of tests decides the class for types that fall into several sets: upload, then
        // feature grouping, then multi, then option list. NOVALUE and any unmatched type get
        // BasicParameter.
        final Types type = Types.paramValueOf( original.getType() );
        if ( isFileUpload( type ) ) {
            if ( isUploadMultiParam( type ) ) return new MultiFileParameter( original, type );
            if ( isUploadSingleParam( type ) ) return new BasicParameter( original, type );
            return new BasicParameter( original, type );
        }
        if ( isFeatureGrouping( type ) ) return new FeatureGroupingParameter( original, type );
        if ( isMultiParam( type ) ) return new MultiOptionsParameter( original, type );
        if ( isOptionListParam( type ) ) return new OptionsParameter( original, type );
        if ( type == Types.RANGE_SLIDER ) return new RangeSliderParameter( original, type );
        if ( type == Types.NAMED_DB_CONNECTION ) return new DatabaseConnectionParameter( original, type );
        if ( type == Types.NAMED_CONNECTION ) return new WebServiceConnectionParameter( original, type );
        if ( type == Types.TM_DIRECTIVES ) return new ObjectParameter( original, type );
        if ( type == Types.PUB_PARAMS ) return new ObjectListParameter( original, type );
        if ( type == Types.GUI_LINE_TABLE ) return new GuiLineTableParameter( original, type );
        if ( type == Types.DATE ) return new DateParameter( original, type );
        if ( type == Types.DATETIME ) return new DateTimeParameter( original, type );
        if ( isEncodingParam( type ) ) return new EncodingParameter( original, type );
        if ( type == Types.GEOMETRY_PICK ) return new GeometryPickParameter( original, type );
        return new BasicParameter( original, type );
    }

    /**
     * 
     * @param meta  an input parameter metadata descriptor
     */
    public static IInstance createInstance( IParameter meta ) {
        // Only MultiOptionsParameter and its subclasses get a list-valued binding. Every other
        // parameter binds a single string.
        return meta instanceof MultiOptionsParameter
                ? new VectorBoundInstance( meta )
                : new ScalarBoundInstance( meta );
    }

    /**
     * 
     * @param original  base instance to use
     */
    public static IInstance createInstance( IFMEParameter original ) {
        return createInstance( createParameter( original ) );
    }

    //=========- C O N S T - N E S S -=====================////////////////////////////////////////////////

    private static final String kSuffixAttr = "_OR_ATTR";

    /**
     * Matched as prefixes of the raw, case-sensitive type string, before any suffix stripping.
     */
    private static final String[] ENCODED_PREFIX = {"TEXT_EDIT", "GQUERY", "GEOMETRY_PICK" };

    private static final String ENCODED_SUFFIX  = "_ENCODED";

}
