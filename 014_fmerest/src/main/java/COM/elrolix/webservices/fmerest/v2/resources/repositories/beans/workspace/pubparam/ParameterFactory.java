/*
 * Maps an IFMEParameter's type string to a Types constant, then to a concrete IParameter class and
 * a bound instance. createParameter tries a fixed chain of category tests (file upload, feature
 * grouping, multi-value, option list, range slider) and the first match picks the class, with
 * BasicParameter as the fallback. createInstance then wraps the parameter in a list-valued or a
 * single-valued instance.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam;

import COM.elrolix.fmeserver.api.IFMEParameter;

public class ParameterFactory
{   public enum Types { TEXT, TEXT_EDIT, INTEGER, INT, FLOAT, STRING, ACTIVECHOICE, CHOICE, FLOAT_OR_CHOICE,
        INT_OR_CHOICE, STRING_OR_CHOICE, CHOICE_OR_TEXT, LISTBOX, COORDSYS, PASSWORD, FONT, FILENAME, MULTIFILE,
        MULTICHOICE, DIRNAME, DIRNAME_SRC, NOVALUE, FILENAME_MUSTEXIST, SOURCE_GEODATABASE,
        COLOR_PICK, MULTIDIR, FILE_OR_URL, LOOKUP_CHOICE, LOOKUP_LISTBOX, RANGE_SLIDER, FILEMUSTEXIST;

      /**
       * Upper-cases the name, then strips at most one "_ENCODED" suffix and then at most one
       * "_OR_ATTR" suffix before matching a constant; for example "string_or_attr" becomes
       * "STRING_OR_ATTR" and then "STRING", giving STRING.
       */
      public static Types paramValueOf(String sName)
      {   try { CharSequence slice = sName.toUpperCase();
            if ( sName.endsWith(ENCODED_SUFFIX) )
               slice = slice.subSequence(0, slice.length() - ENCODED_SUFFIX.length());
            if ( slice.toString().endsWith(OR_ATTR_SUFFIX) )
               slice = slice.subSequence(0, slice.length() - OR_ATTR_SUFFIX.length());
            return valueOf(slice.toString());
        }
        catch ( IllegalArgumentException ex ) { }
        // A name that matches no constant, such as "FOO", makes valueOf throw and ends up here; a
        // null name throws NullPointerException, which this method does not catch.
        return NOVALUE;
      }
   }

   private static final String[] ENCODED_PREFIX = { "TEXT_EDIT", "GQUERY" };
   private static final String ENCODED_SUFFIX = "_ENCODED";
   private static final String OR_ATTR_SUFFIX = "_OR_ATTR";

   /**
    * Unlike paramValueOf, any Throwable, including one from getType, yields NOVALUE instead of
    * propagating.
    */
   public static Types paramType(IFMEParameter param)
   {   try { return Types.paramValueOf(param.getType()); }
       catch ( Throwable ex ) { return Types.NOVALUE; }
   }


   /**
    * True when the raw type string starts with a listed prefix, ends with "_ENCODED", or resolves
    * to LOOKUP_CHOICE; "TEXT_EDIT_ENCODED" already matches on the prefix test.
    */
   public static boolean isParamEncoded(IFMEParameter param)
   {   for ( int i = 0; i < ENCODED_PREFIX.length; i++ )
         if ( param.getType().startsWith(ENCODED_PREFIX[i]) )
            return true;
       return param.getType().endsWith(ENCODED_SUFFIX) || (paramType(param) == Types.LOOKUP_CHOICE);
   }

   public static boolean isMultiParam(Types type)
   {   switch (type)
         {   case LISTBOX:
             case LOOKUP_LISTBOX:
             case MULTICHOICE:
             case MULTIDIR:
             case MULTIFILE:
             case FILE_OR_URL:
                return true;
         }
       return false;
   }

   public static boolean isFeatureGrouping(Types type)
   {   switch (type)
         {   case LOOKUP_LISTBOX:
                return true;
         }
       return false;
   }

   public static boolean isOptionListParam(Types type)
   {   switch (type)
         {   case LISTBOX:
             case LOOKUP_LISTBOX:
             case MULTICHOICE:
             case ACTIVECHOICE:
             case CHOICE:
             case CHOICE_OR_TEXT:
             case FLOAT_OR_CHOICE:
             case INT_OR_CHOICE:
             case STRING_OR_CHOICE:
             case LOOKUP_CHOICE:
                return true;
         }
       return false;
   }

   public static boolean isUploadFolderParam(Types type)
   {   switch (type)
      {   case MULTIDIR:
          case DIRNAME_SRC:
             return true;
      }
      return false;
   }

   public static boolean isUploadMultiParam(Types type)
   {   switch (type)
         {   case MULTIDIR:
             case MULTIFILE:
             case FILE_OR_URL:
                return true;
         }
       return false;
   }

   public static boolean isUploadSingleParam(Types type)
   {   switch (type)
         {   case DIRNAME_SRC:
             case SOURCE_GEODATABASE:
             case FILENAME_MUSTEXIST:
             case FILEMUSTEXIST:
                return true;
         }
       return false;
   }

   /**
    * Exactly the union of isUploadMultiParam and isUploadSingleParam, so each upload type falls
    * into one of the two branches in createParameter.
    */
   public static boolean isFileUpload(Types type)
   {   switch (type)
         {   case MULTIDIR:
             case MULTIFILE:
             case FILE_OR_URL:
             case DIRNAME_SRC:
             case SOURCE_GEODATABASE:
             case FILENAME_MUSTEXIST:
             case FILEMUSTEXIST:
                return true;
         }
       return false;
   }


   /**
    * The order of the tests settles types that match several of them: MULTIDIR, MULTIFILE and
    * FILE_OR_URL also pass isMultiParam but become MultiFileParameter here, and LOOKUP_LISTBOX
    * passes isMultiParam and isOptionListParam but becomes FeatureGroupingParameter. Reordering
    * the tests changes the class these types get.
    */
   public static IParameter createParameter(IFMEParameter original)
   {   Types type = Types.paramValueOf(original.getType());

       if ( isFileUpload(type) )
       {   if ( isUploadMultiParam(type) )
              return new MultiFileParameter(original, type);
           else if ( isUploadSingleParam(type) )
              return new BasicParameter(original, type);
           else
              return new BasicParameter(original, type);
       }

       if ( isFeatureGrouping(type) )
          return new FeatureGroupingParameter(original, type);

       if ( isMultiParam(type) )
          return new MultiOptionsParameter(original, type);

       if ( isOptionListParam(type) )
          return new OptionsParameter(original, type);

       if ( type == Types.RANGE_SLIDER )
            return new RangeSliderParameter(original, type);

       return new BasicParameter(original, type);
   }


   /**
    * Only a parameter that is an instance of MultiOptionsParameter gets a list-valued
    * VectorBoundInstance; all others get a single-string ScalarBoundInstance.
    */
   public static IInstance createInstance(IParameter parameter)
   {   if ( parameter instanceof MultiOptionsParameter )
          return new VectorBoundInstance(parameter);

       return new ScalarBoundInstance(parameter);
   }


   public static IInstance createInstance(IFMEParameter original)
   {   return createInstance(createParameter(original));
   }
}
