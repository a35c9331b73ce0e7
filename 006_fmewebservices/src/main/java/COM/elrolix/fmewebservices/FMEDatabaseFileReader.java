/*
 * Scans the configured format-family directories for files ending in connection.fmi and builds,
 * for each family they name, a list of parameters from their GUI, LOOKUP and DEFAULT_VALUE lines.
 * Results are cached in a static map, which the public methods lock while they trigger the scan
 * lazily and copy out lists or keys.
 */
package COM.elrolix.fmewebservices;

import COM.elrolix.utility.WWJDParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/*
 * A utility on FME format .fmi files to process the metafiles into connection parameter definitions.
 * Connection parameters defined on these files are specific to formats which provide named
 * database connections
 * 
 */
class FMEDatabaseFileReader
{
	public static List<IFMEConnectionParameter> getParametersForFamily(String family)
	{
		List<IFMEConnectionParameter> retVal = new ArrayList<>();
		
		synchronized (parametersPerFamily_) {
			List<IFMEConnectionParameter> val = parametersPerFamily_.get(family);
			// Once readDirectories has set the flag, an unknown family yields an empty list rather
			// than a rescan.
			if (val == null && isInitialized_ == false)
			{
				readDirectories();
				val = parametersPerFamily_.get(family);
			}
			if (val != null)
				retVal.addAll(val);
		}
		return retVal;
	}
	
	public static boolean isDatabaseService(String serviceName)
	{
		synchronized (parametersPerFamily_) {
			if (isInitialized_ == false) readDirectories();
		}
		if (parametersPerFamily_.containsKey(serviceName))
		{
			return true;
		}
		return false;
	}
	
	public static List<String> getFormatFamilies()
	{
		List<String> list;
		synchronized (parametersPerFamily_) {
			// This check is on an empty map rather than on the flag, so it rescans whenever no
			// family has been loaded.
			if (parametersPerFamily_.size() == 0) readDirectories();
			list = new ArrayList<>(parametersPerFamily_.keySet());
		}
		return list;
	}

	private static void readDirectories()
	{
		Collection<String> dirs = FMENamedConnectionEnv.getNamedConnectionEnv().formatFamilyDirectories();
		// The flag is set before scanning, so the flag-checking methods do not retry a directory
		// that was missing or failed to read.
		isInitialized_ = true;
		for (String fileName : dirs)
		{
			File f = new File(fileName);
			File[] fList = f.listFiles();
			// listFiles returns null for a path that is not a directory or cannot be listed, and
			// such paths are skipped.
			if (fList == null)
				continue;
			
			for (File aFList : fList) 
			{
				if (aFList.getName().toLowerCase().endsWith("connection.fmi")) 
				{
					try (BufferedReader r = new BufferedReader(
							new FileReader(aFList.getAbsolutePath())))
					{
						String family = null;
						List<String> guiLines = new ArrayList<>();
						HashMap<String,String> defVals = new HashMap<>();
						
						while (true)
						{
							String line = r.readLine();
							if (line == null) {
								break;
							}
							line = line.trim();
							if (line.startsWith("#"))
							{
								continue;
							}
							if (line.startsWith("-DEFAULT_VALUE") || line.startsWith("DEFAULT_VALUE"))
							{
								// pieces[1] is the key, and the remaining non-empty pieces are
								// joined with trailing spaces: "DEFAULT_VALUE PORT 5432" stores
								// "5432 ", which is trimmed when applied. Values containing "$("
								// are dropped.
								String[] pieces = line.split(" ");
								StringBuilder defVal = new StringBuilder();
								for(int i = 2; i < pieces.length; i++)
								{
									pieces[i] = pieces[i].trim();
									if (pieces[i].length() == 0) continue;
									defVal.append(pieces[i]).append(" ");
								}
								String val = defVal.toString();
								if (val.length() > 0 && !val.contains("$(")) defVals.put(pieces[1], val);
								continue;
							}
							if (line.startsWith("-"))
							{
								line = line.substring(1);
							}
							if (line.contains("NAMED_CONNECTION_PARAMETERS"))
							{
								line.split("%");
							}
							else if (line.contains("NAMED_DB_CONNECTION"))
							{
								String[] peices = line.split(" ");
								for (int idx = 0; idx < peices.length; idx++)
								{
									if (peices[idx].startsWith("FAMILY:"))
									{
										peices[idx] = WWJDParser.wwjdDecode(peices[idx]);
										// The code keeps the text after the seven-character
										// FAMILY: prefix; a family already loaded from an earlier
										// file is discarded, so the first file wins.
										family = peices[idx].substring(7);
										if (parametersPerFamily_.containsKey(family))
										{
											family = null;
											break;
										}									
									}
								}
							}
							else if (line.startsWith("GUI"))
							{
								guiLines.add(line);
							}
						}
						if (family != null && guiLines.size() > 0)
						{
							List<IFMEConnectionParameter> params = new ArrayList<>();
							
							for (String guiLine: guiLines)
							{
								if (guiLine.contains(" LOOKUP "))
								{
									
									String[] parts = guiLine.split(" ");
									// parts[2] is the key and parts[3] holds comma-separated
									// pairs, so "GUI LOOKUP SSL Yes,TRUE,No,FALSE" maps Yes to
									// TRUE and No to FALSE. The pairs attach only to a parameter
									// defined earlier in the same file, and an odd trailing
									// element is ignored.
									if (parts.length < 4) continue;
									String key = parts[2];
									FMEConnectionParameter p = null;
									for (IFMEConnectionParameter p1 : params)
									{
										if (p1.getKeyName().equals(key)) 
										{
											p = (FMEConnectionParameter)p1; 
											break;
										}
									}
									if (p != null)
									{
										String[] keyVals = parts[3].split(",");
										for (int i = 0; i < keyVals.length-1; i += 2 )
										{
											p.addLookup(keyVals[i], keyVals[i+1]);
										}
									}
								}
								else
								{
									FMEConnectionParameter p = new FMEConnectionParameter();
									params.add(p);
									p.setGuiLine(guiLine);
									p.setDefaultValue("");
									// The default comes from the first DEFAULT_VALUE key, in
									// HashMap order, that appears as a space-delimited word in the
									// line.
									for (String key : defVals.keySet())
									{
										if (p.getGuiLine().contains(" "+key+ " "))
										{
											p.setDefaultValue(defVals.get(key).trim());
											break;
										}
										
									}
								}
							}
							parametersPerFamily_.put(family, params);
						}
					} 
					catch (IOException e1)
					{
					}
				}
			}
		}
	}


	private static boolean isInitialized_ = false;
	/**
	 * Maps each family name to its parameter list; the public methods also lock on this map.
	 */
	private static final HashMap<String,List<IFMEConnectionParameter>> parametersPerFamily_ = new HashMap<>();
}
