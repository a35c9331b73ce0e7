/*
 * Holds one connection parameter parsed from a GUI line: its key name, whether its value is
 * encrypted, a default value, and a lookup table that translates incoming values.
 */
package COM.elrolix.fmewebservices;

import java.util.HashMap;
import java.util.Map;

/*
 * A connection parameter
 * This is used to represent an FME Define-Connection-Parameters FME metafile line.
 * 
 */
class FMEConnectionParameter implements IFMEConnectionParameter {

	
	@Override
	public String getGuiLine()
	{
		return guiLine_;
	}
	
	//called by the file reader 
	public void setGuiLine(String gui)
	{
		guiLine_ = gui;
		
		// Empty tokens and flag tokens are skipped. The first remaining token is the type and the
		// second is the key name, after which parsing stops. For example, "GUI OPTIONAL
		// PASSWORD_ENCODED DB_PASS Pw" gives the type PASSWORD_ENCODED, sets the encrypted flag
		// and gives the key DB_PASS.
		String[] parts = guiLine_.split(" ");
		if (parts == null) return;
		
		boolean gotType = false;
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() == 0 ||
				parts[i].equals("GUI") || 
				parts[i].equals("OPTIONAL") ||
				parts[i].equals("NULLABLE") ||
				parts[i].equals("SHOW_ZIP_BUTTON") ||
				parts[i].equals("NO_SORT") ||
				parts[i].equals("LITERAL") ||
				parts[i].equals("NO_OP") ||
				parts[i].equals("NO_CONDITIONAL"))
				continue;
			if (gotType)
			{
				keyName_ = parts[i];
				return;
			}
			gotType = true;
			if (parts[i].contains("PASSWORD"))
			{
				encryptValue_ = true;
			}
			else if (parts[i].contains("FILE"))
			{
				// A type containing FILE is rewritten in the stored line, so "GUI FILENAME SRC
				// Source" becomes "GUI FILENAME_MUSTEXIST SRC Source".
				guiLine_ = guiLine_.replace(parts[i]+" ", "FILENAME_MUSTEXIST " );
			}
		}
	}

	@Override
	public String getKeyName()
	{
		return keyName_;
	}

	@Override
	public boolean valueIsEncrypted()
	{
		return encryptValue_;
	}

	@Override
	public String getDefaultValue()
	{
		return defaultValue_;
	}
	
	public void setDefaultValue(String defVal)
	{
		// A literal pair of double quotes means an empty value, here and in addLookup.
		if (defVal.equals("\"\"")) defaultValue_ = "";
		else defaultValue_ = defVal;
	}
	
	public void addLookup(String key, String val)
	{
		if (val.equals("\"\""))
			lookups_.put(key, new String());
		else
			lookups_.put(key,val);
	}
	
	/**
	 * Returns the key itself when no entry exists, so values without a lookup pass through
	 * unchanged.
	 */
	public String lookupValue(String key)
	{
		if (lookups_.containsKey(key))
		{
			return lookups_.get(key);
		}
		return key;
	}

	private String guiLine_;
	private String keyName_;
	private boolean encryptValue_ = false;
	private String defaultValue_;
	private Map<String,String> lookups_ = new HashMap<>();


}
