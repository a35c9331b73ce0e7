package COM.elrolix.webservices.fmerest.v3.resources.schedules.business;

import java.util.regex.Pattern;

/**
 * A set of utilities pertaining to CRON expressions.
 */
public class CRONUtil {

  /**
   * The patterns used to validate a CRON expression
   */
  public static final Pattern[] kRegEx_CRONField = {
    Pattern.compile("[0-9]+L?W?#?(\\-?[1-9]+)?([\\-\\/][0-9]+L?W?#?(\\-?[1-9]+)?)?", Pattern.CASE_INSENSITIVE),
    Pattern.compile("(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)(\\-(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec))?", Pattern.CASE_INSENSITIVE),
    Pattern.compile("(sun|mon|tue|wed|thu|fri|sat|L?#?(\\-?[1-9]+)?)(\\-(sun|mon|tue|wed|thu|fri|sat|L?#?(\\-?[1-9]+)?))?", Pattern.CASE_INSENSITIVE),
    Pattern.compile("[\\*\\?]|\\*\\/[0-9]+")
  };

  /**
   * Verifies if the given CRON expression is valid.
   * @param sCRON the CRON expression
   * @return {@code true} is valid; {@code false} otherwise
   */
  public static boolean isValidCRON(String sCRON) {
    try {
      // The expression is split into fields on runs of whitespace, then each field into
      // comma-separated clauses, and each clause is tested against every pattern.
      for (String part : sCRON.split("\\s+")) {
        for(String clause : part.split(",")) {
          boolean bMask = false;
          for(Pattern patt : kRegEx_CRONField) {
            bMask |= patt.matcher(clause).matches();
          }
          if (! bMask) { return false; }
        }
      }
      return true;
    } catch (NullPointerException x) {
      // A null expression throws at split and is reported as not valid.
      return false;
    }
  }
}
