// Stands in for the core server's reading of workspace files: the stand-in's own plain text workspace format, documented below.
package COM.elrolix.fmeserver.standin.repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEParameter;
import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEAttribute;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEFeatureType;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

/**
 * A workspace file of the stand-in: plain UTF-8 text, one setting a line. The stand-in runs no
 * engine; a job reads this file, takes features from its sources, and writes them to its
 * destinations in their formats (see StandInJobRunner).
 *
 * <pre>
 * # A comment. Settings are "name = value"; names of settings are not case-sensitive.
 * # Settings before the first [section] describe the workspace:
 * title = Roads
 * description = The roads of the sample town
 * category = Samples
 * services = fmedatadownload fmecatalog     # services the workspace registers with when published
 * #   also: history, usage, requirements, requirementsKeyword, legalTermsConditions, buildNumber,
 * #   lastSaveBuild, lastSaveDate, version, guid, enabled (true), deprecated (false)
 *
 * [parameter MAX_LANES]                      # a published parameter
 * type = INTEGER                             # TEXT, INTEGER, FLOAT, CHOICE, LOOKUP_CHOICE, COLOR, ...
 * default = 4
 * description = Roads with at most this many lanes
 * optional = true
 * options = 1%2%4                            # items separated by %
 * optionsType = LISTBOX
 *
 * [property fmedatadownload_FMEUSERPROPDATA] # a property category of the workspace:
 * OUTPUT_WRITER = GML_1                      #   each line is one property (names kept as written)
 *
 * [source CSV_1]                             # a source dataset, named by its reader keyword
 * format = CSV                               # CSV (header row; geometry in a "geometry" column or
 *                                            #   x and y columns), JSON (an array of flat objects),
 *                                            #   or FILE (any file, for COPY destinations)
 * location = roads.csv                       # a resource of the item, an absolute path, or a
 *                                            #   published parameter such as $(SourceDataset);
 *                                            #   the engine directive CSV_1_DATASET overrides it
 * featuretype roads = name varchar(40), lanes int32, length real64(10,2)
 * feature roads = name=Main St; lanes=2; geometry=LINE(0 0, 10 10)   # a feature of the workspace itself
 * property METAFILE_PARAMETER/MIME_TYPE = text/csv                   # a property of the dataset
 *
 * [destination GML_1]                        # a destination dataset, named by its writer keyword
 * format = GML                               # GML (3), GML2, JSON (an array of objects with string
 *                                            #   values), GEOJSON, CSV, KML, KMZ, PNG (also PNGRASTER),
 *                                            #   JPEG, GIF, or COPY (a plain copy of "source")
 * suffix = roads.gml                         # the file written in the job's result folder; the
 *                                            #   directive GML_1_DATASET (a path, relative ones and
 *                                            #   !FME_AUTO_DIR_NAME! meaning the result folder) overrides it
 * mime = application/gml+xml                 # METAFILE_PARAMETER/MIME_TYPE (a default per format)
 * features = roads                           # feature types written (space separated; default all);
 *                                            #   "featuretype" and "feature" lines as in sources add
 *                                            #   own ones (without them it lists the sources' types)
 * where = lanes &lt;= $(MAX_LANES)              # keeps features: attribute, operator (= != &lt; &lt;= &gt; &gt;= ~), value
 * bbox = $(bboxWest) $(bboxSouth) $(bboxEast) $(bboxNorth)   # keeps features meeting the box
 * limit = $(FEATURE_COUNT)                   # at most this many features
 * pick = $(PIXEL_ROW) $(PIXEL_COLUMN)        # keeps features within "tolerance" (5) pixels of the
 *                                            #   pixel (x y) of a width x height image of bbox, nearest first
 * set requestedBy = $(FME_SERVER_REQUEST_USER)  # sets an attribute on every feature written
 * width = $(WIDTH)                           # image size in pixels (images; 256 by default)
 * height = $(HEIGHT)
 * background = $(BGCOLOR)                    # r,g,b (0..1 each), #RRGGBB or 0xRRGGBB
 * transparent = $(TRANSPARENT)               # TRUE for a transparent background (PNG, GIF)
 * color = #CC0000                            # the colour features are drawn in
 * namespace = urn:example:roads              # the namespace of GML feature elements
 * srs = EPSG:4326                            # the srsName of GML geometry and envelope
 * source = CSV_1                             # COPY: the source dataset copied
 * </pre>
 * Values may hold $(NAME): the published parameter's value in the request, else its default;
 * $(FME_JOB_ID) is the job id, $(FME_DATA_REPOSITORY) the upload folder (data/uploads) and
 * $(FME_SHAREDRESOURCE_DATA) the shared folder (data/shared). Geometry is POINT(x y),
 * LINE(x y, x y, ...) or POLYGON(x y, x y, ...). Every dataset gets the property
 * KEYWORD_SUFFIX/&lt;keyword&gt; = &lt;suffix or file name&gt;. Lines the reader does not know are ignored.
 */
public final class StandInWorkspaceFile {
	private final Map<String, String> metadata_ = new LinkedHashMap<String, String>();
	private final List<IFMEParameter> parameters_ = new ArrayList<IFMEParameter>();
	private final FMEPropertyAccessor properties_ = new FMEPropertyAccessor();
	private final List<Dataset> sources_ = new ArrayList<Dataset>();
	private final List<Dataset> destinations_ = new ArrayList<Dataset>();

	/** One "name [argument] = value" line of a dataset section, in file order. */
	public static final class Setting {
		public final String name;
		public final String argument;
		public final String value;

		Setting(String name, String argument, String value) {
			this.name = name;
			this.argument = argument;
			this.value = value;
		}
	}

	/** A feature declared in the file: its feature type and attribute text (values still to be substituted). */
	public static final class Feature {
		public final String featureType;
		public final Map<String, String> values;

		Feature(String featureType, Map<String, String> values) {
			this.featureType = featureType;
			this.values = values;
		}
	}

	/** A source or destination dataset. */
	public static final class Dataset implements IFMEDataset {
		private final String name_;
		private final boolean isSource_;
		private final List<Setting> settings_ = new ArrayList<Setting>();
		private final List<IFMEFeatureType> featureTypes_ = new ArrayList<IFMEFeatureType>();
		private final List<Feature> features_ = new ArrayList<Feature>();
		private final FMEPropertyAccessor properties_ = new FMEPropertyAccessor();

		Dataset(String name, boolean isSource) {
			name_ = name;
			isSource_ = isSource;
		}

		public String getName() {
			return name_;
		}

		public boolean isSource() {
			return isSource_;
		}

		public String getFormat() {
			String format = get("format");
			return format == null ? (isSource_ ? "CSV" : "GML") : format.toUpperCase(Locale.ROOT);
		}

		/** The location as written (sources), or the file name written (destinations). */
		public String getLocation() {
			return isSource_ ? get("location") : getSuffix();
		}

		/**
		 * The file a destination writes, or a source's file name: its suffix setting, a source's
		 * location, or the keyword in lower case and the format's extension.
		 */
		public String getSuffix() {
			String suffix = get("suffix");
			if (suffix != null) {
				return suffix;
			}
			String location = isSource_ ? get("location") : null;
			if (location != null && !location.isEmpty() && !location.contains("$(")) {
				return new File(location).getName();
			}
			return name_.toLowerCase(Locale.ROOT) + "." + extension(getFormat());
		}

		public ArrayList<IFMEFeatureType> getFeatureTypes() {
			return new ArrayList<IFMEFeatureType>(featureTypes_);
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}

		/** The value of the last setting of the name, or null. */
		public String get(String name) {
			String value = null;
			for (Setting s : settings_) {
				if (s.name.equals(name)) {
					value = s.value;
				}
			}
			return value;
		}

		/** Every setting, in file order. */
		public List<Setting> getSettings() {
			return new ArrayList<Setting>(settings_);
		}

		/** The features declared in the file. */
		public List<Feature> getFeatures() {
			return new ArrayList<Feature>(features_);
		}

		/** The feature types the destination names with "features" (null: all). */
		public List<String> getSelectedFeatureTypes() {
			String features = get("features");
			if (features == null || features.trim().isEmpty()) {
				return null;
			}
			List<String> names = new ArrayList<String>();
			for (String name : features.trim().split("\\s+")) {
				names.add(name);
			}
			return names;
		}
	}

	public static final class FeatureType implements IFMEFeatureType {
		private final String name_;
		private final List<IFMEAttribute> attributes_;
		private final FMEPropertyAccessor properties_ = new FMEPropertyAccessor();

		FeatureType(String name, List<IFMEAttribute> attributes) {
			name_ = name;
			attributes_ = attributes;
		}

		public String getName() {
			return name_;
		}

		public String getDescription() {
			return name_;
		}

		public Collection<IFMEAttribute> getAttributes() {
			return new ArrayList<IFMEAttribute>(attributes_);
		}

		public IFMEPropertyAccessor getPropertyAccessor() {
			return properties_;
		}
	}

	public static final class Attribute implements IFMEAttribute {
		private final String name_;
		private final String type_;
		private final int width_;
		private final int decimals_;

		Attribute(String name, String type, int width, int decimals) {
			name_ = name;
			type_ = type;
			width_ = width;
			decimals_ = decimals;
		}

		public String getName() {
			return name_;
		}

		public String getType() {
			return type_;
		}

		public int getWidth() {
			return width_;
		}

		public int getDecimals() {
			return decimals_;
		}
	}

	private StandInWorkspaceFile() {
	}

	public static StandInWorkspaceFile read(File file) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			return read(reader);
		}
	}

	public static StandInWorkspaceFile read(Reader in) throws IOException {
		StandInWorkspaceFile ws = new StandInWorkspaceFile();
		BufferedReader reader = new BufferedReader(in);
		String kind = "workspace";
		String sectionName = null;
		Map<String, String> parameter = null;
		Dataset dataset = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("\uFEFF")) {
				line = line.substring(1).trim();
			}
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				ws.endParameter(sectionName, parameter);
				parameter = null;
				dataset = null;
				String header = line.substring(1, line.length() - 1).trim();
				int space = header.indexOf(' ');
				kind = (space < 0 ? header : header.substring(0, space)).toLowerCase(Locale.ROOT);
				sectionName = space < 0 ? null : header.substring(space + 1).trim();
				if ("parameter".equals(kind) && sectionName != null) {
					parameter = new LinkedHashMap<String, String>();
				} else if (("source".equals(kind) || "destination".equals(kind)) && sectionName != null) {
					dataset = new Dataset(sectionName, "source".equals(kind));
					(dataset.isSource_ ? ws.sources_ : ws.destinations_).add(dataset);
				}
				continue;
			}
			int eq = line.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = stripComment(line.substring(eq + 1).trim());
			if ("property".equals(kind)) {
				if (sectionName != null) {
					ws.properties_.setProperty(sectionName, key, value);
				}
				continue;
			}
			int space = key.indexOf(' ');
			String name = (space < 0 ? key : key.substring(0, space)).toLowerCase(Locale.ROOT);
			String argument = space < 0 ? null : key.substring(space + 1).trim();
			if ("workspace".equals(kind)) {
				ws.metadata_.put(name, value);
			} else if (parameter != null) {
				parameter.put(name, value);
			} else if (dataset != null) {
				ws.addSetting(dataset, name, argument, value);
			}
		}
		ws.endParameter(sectionName, parameter);
		for (Dataset d : ws.sources_) {
			finish(d);
		}
		for (Dataset d : ws.destinations_) {
			if (d.featureTypes_.isEmpty()) {
				List<String> selected = d.getSelectedFeatureTypes();
				for (Dataset source : ws.sources_) {
					for (IFMEFeatureType type : source.featureTypes_) {
						if (selected == null || selected.contains(type.getName())) {
							d.featureTypes_.add(type);
						}
					}
				}
			}
			finish(d);
		}
		return ws;
	}

	/** A value ends at " #" (a comment after it). */
	private static String stripComment(String value) {
		int hash = value.indexOf(" #");
		return hash < 0 ? value : value.substring(0, hash).trim();
	}

	private void endParameter(String name, Map<String, String> p) {
		if (p == null) {
			return;
		}
		parameters_.add(new FMEParameter(name, p.containsKey("type") ? p.get("type") : "TEXT", p.containsKey("default") ? p.get("default") : "",
				p.get("description"), p.get("optionstype"), p.get("options"), !"false".equalsIgnoreCase(p.get("internal")), "true".equalsIgnoreCase(p.get("optional"))));
	}

	private void addSetting(Dataset dataset, String name, String argument, String value) {
		dataset.settings_.add(new Setting(name, argument, value));
		if ("featuretype".equals(name) && argument != null) {
			dataset.featureTypes_.add(new FeatureType(argument, attributes(value)));
		} else if ("feature".equals(name) && argument != null) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (String pair : value.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
			dataset.features_.add(new Feature(argument, values));
		} else if ("property".equals(name) && argument != null) {
			int slash = argument.indexOf('/');
			if (slash > 0) {
				dataset.properties_.setProperty(argument.substring(0, slash), argument.substring(slash + 1), value);
			}
		}
	}

	private static void finish(Dataset d) {
		String suffix = d.getSuffix();
		if (suffix != null) {
			d.properties_.setProperty("KEYWORD_SUFFIX", d.name_, suffix);
		}
		if (!d.isSource_ && !d.properties_.hasProperty("METAFILE_PARAMETER", "MIME_TYPE")) {
			String mime = d.get("mime");
			d.properties_.setProperty("METAFILE_PARAMETER", "MIME_TYPE", mime != null ? mime : mimeType(d.getFormat()));
		}
	}

	/** "name type(width,decimals), ..." */
	private static List<IFMEAttribute> attributes(String text) {
		List<IFMEAttribute> attributes = new ArrayList<IFMEAttribute>();
		for (String part : text.split(",(?![^(]*\\))")) {
			String[] words = part.trim().split("\\s+", 2);
			if (words[0].isEmpty()) {
				continue;
			}
			String type = words.length > 1 ? words[1].trim() : "varchar(200)";
			int width = 0;
			int decimals = 0;
			int open = type.indexOf('(');
			if (open > 0 && type.endsWith(")")) {
				String[] sizes = type.substring(open + 1, type.length() - 1).split(",");
				try {
					width = Integer.parseInt(sizes[0].trim());
					decimals = sizes.length > 1 ? Integer.parseInt(sizes[1].trim()) : 0;
				} catch (NumberFormatException e) {
					// sizes that are no numbers stay 0
				}
				type = type.substring(0, open).trim();
			}
			attributes.add(new Attribute(words[0], type, width, decimals));
		}
		return attributes;
	}

	/** The file extension of a format. */
	public static String extension(String format) {
		switch (format) {
		case "GML":
		case "GML2":
		case "GML3":
			return "gml";
		case "JSON":
		case "NOTIFICATION":
			return "json";
		case "GEOJSON":
			return "geojson";
		case "CSV":
			return "csv";
		case "KML":
		case "OGCKML":
			return "kml";
		case "KMZ":
			return "kmz";
		case "PNG":
		case "PNGRASTER":
			return "png";
		case "JPEG":
		case "JPG":
			return "jpg";
		case "GIF":
			return "gif";
		default:
			return "dat";
		}
	}

	private static String mimeType(String format) {
		switch (extension(format)) {
		case "gml":
			return "application/gml+xml";
		case "json":
			return "application/json";
		case "geojson":
			return "application/geo+json";
		case "csv":
			return "text/csv";
		case "kml":
			return "application/vnd.google-earth.kml+xml";
		case "kmz":
			return "application/vnd.google-earth.kmz";
		case "png":
			return "image/png";
		case "jpg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		default:
			return "application/octet-stream";
		}
	}

	/** A metadata value of the workspace (lower-case name), or null. */
	public String getMetadata(String name) {
		return metadata_.get(name);
	}

	public ArrayList<IFMEParameter> getParameters() {
		return new ArrayList<IFMEParameter>(parameters_);
	}

	public FMEPropertyAccessor getPropertyAccessor() {
		return properties_;
	}

	public List<Dataset> getSources() {
		return new ArrayList<Dataset>(sources_);
	}

	public List<Dataset> getDestinations() {
		return new ArrayList<Dataset>(destinations_);
	}

	/** The services named by the "services" setting. */
	public List<String> getServices() {
		List<String> services = new ArrayList<String>();
		String text = metadata_.get("services");
		if (text != null) {
			for (String name : text.trim().split("[\\s,]+")) {
				if (!name.isEmpty()) {
					services.add(name);
				}
			}
		}
		return services;
	}
}
