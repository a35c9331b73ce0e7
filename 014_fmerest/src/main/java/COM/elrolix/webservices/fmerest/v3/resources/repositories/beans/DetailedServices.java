/*
 * Holds settings for four services (Data Download, Data Streaming, Job Submitter, KML Network
 * Link) and converts each between typed fields and a flat property map keyed by strings such as
 * OUTPUT_WRITER or NetworkLink/name. getAsProperties builds the map from the fields.
 * setFromProperties reads a string map back into the fields, using the shared helpers convert,
 * toOutputWriters and anyNonNull. The enabled flags take no part in either direction. Empty
 * strings in the input map count the same as missing keys.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

@Marshal(name = "detailedServices")
public class DetailedServices
{

    @Marshal(name = "dataDownload")
    public static final class DataDownload
    {
        @ApiModelProperty(value = "Whether service is enabled or not", required = true)
        public Boolean enabled;
        @ApiModelProperty(value = "Reader to replace by HTTP body or internet download")
        public String reader;
        @ApiModelProperty(value = "Writers to include in Data Download zip file", required = true)
        public List<String> writers;
        @ApiModelProperty(value = "Layout of zip file")
        public Map<String, String> zipLayout;

        /**
         * Writes the reader under HTTP_DATASET and the writers joined with single spaces under
         * OUTPUT_WRITER; a null list joins to null. When zipLayout is set, every writer gets its
         * own key holding its layout or an empty string. For example, writers [A, B] with
         * zipLayout {A=x} gives OUTPUT_WRITER="A B", A=x, B="". A list that was expanded from
         * "All" is written out as the explicit writer names.
         */
        @Hide
        public Map<String, Object> getAsProperties()
        {
            Map<String, Object> properties = new HashMap<>();
            properties.put("HTTP_DATASET", reader);
            properties.put("OUTPUT_WRITER", StringUtils.join(writers, " "));
            if (zipLayout != null)
                writers.forEach(writer -> properties.put(writer, zipLayout.getOrDefault(writer, "")));
            return properties;
        }

        /**
         * Reads the reader and writers back; an OUTPUT_WRITER of "All" expands to allWriters,
         * otherwise the value is split on spaces. zipLayout is rebuilt only when writers is
         * non-null, keeping only writers whose own key holds a non-empty string. For example,
         * OUTPUT_WRITER="A B", A=x, B="" gives writers [A, B] and zipLayout {A=x}. When
         * OUTPUT_WRITER is missing or empty, writers becomes null and zipLayout keeps its previous
         * value. A writer listed twice with a non-empty layout makes Collectors.toMap throw
         * IllegalStateException.
         */
        @Hide
        public void setFromProperties(Map<String, String> properties, List<String> allWriters)
        {
            reader = properties.get("HTTP_DATASET");
            writers = convert(properties.get("OUTPUT_WRITER"), it -> toOutputWriters(it, allWriters));
            if (writers != null) {
                zipLayout = writers.stream()
                        .filter(writer -> !properties.getOrDefault(writer, "").isEmpty())
                        .collect(Collectors.toMap(Function.identity(), properties::get));
            }
        }
    }

    @Marshal(name = "dataStreaming")
    public static final class DataStreaming
    {
        @ApiModelProperty(value = "Whether service is enabled or not", required = true)
        public Boolean enabled;
        @ApiModelProperty(value = "Reader to replace with HTTP body or internet download")
        public String reader;
        @ApiModelProperty(value = "Writers to include in Data Streaming", required = true)
        public List<String> writers;

        /**
         * Same two keys as Data Download, but with no per-writer layout entries.
         */
        @Hide
        public Map<String, Object> getAsProperties()
        {
            Map<String, Object> properties = new HashMap<>();
            properties.put("HTTP_DATASET", reader);
            properties.put("OUTPUT_WRITER", StringUtils.join(writers, " "));
            return properties;
        }

        /**
         * Leaves writers null when OUTPUT_WRITER is absent or empty; the "All" keyword expands to
         * allWriters.
         */
        @Hide
        public void setFromProperties(Map<String, String> properties, List<String> allWriters)
        {
            reader = properties.get("HTTP_DATASET");
            writers = convert(properties.get("OUTPUT_WRITER"), it -> toOutputWriters(it, allWriters));
        }
    }

    @Marshal(name = "jobSubmitter")
    public static final class JobSubmitter
    {
        @ApiModelProperty(value = "Whether service is enabled or not", required = true)
        public Boolean enabled;
        @ApiModelProperty(value = "Reader to replace with HTTP body or internet download")
        public String reader;

        /**
         * Returns an immutable map: empty when no reader is set, otherwise the single HTTP_DATASET
         * entry, so callers cannot add keys to the result.
         */
        @Hide
        public Map<String, Object> getAsProperties()
        {
            return reader == null ? Collections.emptyMap() : Collections.singletonMap("HTTP_DATASET", reader);
        }

        @Hide
        public void setFromProperties(Map<String, String> properties)
        {
            reader = properties.get("HTTP_DATASET");
        }
    }

    @Marshal(name = "kmlNetworkLink")
    public static final class KmlNetworkLink
    {
        @Marshal(name = "kmlNetworkLink/link")
        public static final class Link
        {
            /**
             * Constant names double as the stored property values: setFromProperties parses them
             * with valueOf, so renaming a constant changes which stored strings are accepted.
             */
            enum ViewRefreshMode
            {
                never,
                onStop,
                onRequest,
                onRegion
            }

            enum RefreshMode
            {
                onChange,
                onInterval,
                onExpire,
            }

            @ApiModelProperty(value = "How KML Network Link is refreshed on view changes", required = true)
            public ViewRefreshMode viewRefreshMode;
            @ApiModelProperty(value = "Seconds to wait before refresh (when viewRefreshMode is 'onStop')", required = true)
            public Integer viewRefreshTime;
            @ApiModelProperty(value = "Query string format that is appended to the KML Network Link", required = true)
            public String viewFormat;
            @ApiModelProperty(value = "How KML Network Link is refreshed", required = true)
            public RefreshMode refreshMode;
            /**
             * Stored under the key NetworkLink/Link/refreshInterval, not a key named after this
             * field.
             */
            @ApiModelProperty(value = "Seconds to wait before refresh (when refreshMode is 'onInterval')", required = true)
            public Integer viewRefreshInterval;
        }

        @Marshal(name = "kmlNetworkLink/latLonAltBox")
        public static final class LatLonAltBox
        {
            @ApiModelProperty(value = "Bounding box northern edge, in degrees (-90 to +90)")
            public Double north;
            @ApiModelProperty(value = "Bounding box eastern edge, in degrees (-180 to +180)")
            public Double east;
            @ApiModelProperty(value = "Bounding box southern edge, in degrees (-90 to +90)")
            public Double south;
            @ApiModelProperty(value = "Bounding box western edge, in degrees (-180 to +180)")
            public Double west;
        }

        @Marshal(name = "kmlNetworkLink/lod")
        public static final class Lod
        {
            @ApiModelProperty(value = "Show features when bounding box is larger than square, in pixels")
            public Integer minLodPixels;
            @ApiModelProperty(value = "Hide features when bounding box is larger than square, in pixels (-1 for disabled)")
            public Integer maxLodPixels;
        }

        @ApiModelProperty(value = "Whether service is enabled or not", required = true)
        public Boolean enabled;
        @ApiModelProperty(value = "Writers to include in KML Network Link", required = true)
        public List<String> writers;
        @ApiModelProperty(value = "Name of KML Network Link", required = true)
        public String name;
        @ApiModelProperty(value = "Feature visibility (0 for hidden, 1 for visible)", required = true)
        public String visibility;
        @ApiModelProperty(value = "Description of KML Network Link", required = true)
        public String description;
        @ApiModelProperty(value = "KML Network Link refresh properties", required = true)
        public Link link;
        @ApiModelProperty(value = "Bounding box that describes area of interest")
        public LatLonAltBox latLonAltBox;
        @ApiModelProperty(value = "Level of detail that determines visibility")
        public Lod lod;

        /**
         * Puts the writers and the three top-level strings unconditionally, and the Link,
         * LatLonAltBox and Lod keys only when that part is set. Values keep their Java types (enum
         * constants, Integer, Double), so the map holds objects rather than the strings that
         * setFromProperties parses.
         */
        @Hide
        public Map<String, Object> getAsProperties()
        {
            Map<String, Object> properties = new HashMap<>();
            properties.put("OUTPUT_WRITER", StringUtils.join(writers, " "));
            properties.put("NetworkLink/name", name);
            properties.put("NetworkLink/visibility", visibility);
            properties.put("NetworkLink/description", description);
            if (link != null) {
                properties.put("NetworkLink/Link/viewRefreshMode", link.viewRefreshMode);
                properties.put("NetworkLink/Link/viewRefreshTime", link.viewRefreshTime);
                properties.put("NetworkLink/Link/viewFormat", link.viewFormat);
                properties.put("NetworkLink/Link/refreshMode", link.refreshMode);
                properties.put("NetworkLink/Link/refreshInterval", link.viewRefreshInterval);
            }
            if (latLonAltBox != null) {
                properties.put("NetworkLink/Region/LatLonAltBox/north", latLonAltBox.north);
                properties.put("NetworkLink/Region/LatLonAltBox/south", latLonAltBox.south);
                properties.put("NetworkLink/Region/LatLonAltBox/east", latLonAltBox.east);
                properties.put("NetworkLink/Region/LatLonAltBox/west", latLonAltBox.west);
            }
            if (lod != null) {
                properties.put("NetworkLink/Region/Lod/minLodPixels", lod.minLodPixels);
                properties.put("NetworkLink/Region/Lod/maxLodPixels", lod.maxLodPixels);
            }
            return properties;
        }

        /**
         * Each nested part is filled into a fresh object and assigned only when at least one of
         * its keys parsed to a value. So a map with no NetworkLink/Region/Lod keys leaves lod as
         * it was. An unknown mode name makes valueOf throw IllegalArgumentException. A non-numeric
         * number makes parseInt or parseDouble throw NumberFormatException.
         */
        @Hide
        public void setFromProperties(Map<String, String> properties, List<String> allWriters)
        {
            writers = convert(properties.get("OUTPUT_WRITER"), it -> toOutputWriters(it, allWriters));
            name = properties.get("NetworkLink/name");
            visibility = properties.get("NetworkLink/visibility");
            description = properties.get("NetworkLink/description");
            Link link = new Link();
            link.viewRefreshMode = convert(properties.get("NetworkLink/Link/viewRefreshMode"), Link.ViewRefreshMode::valueOf);
            link.viewRefreshTime = convert(properties.get("NetworkLink/Link/viewRefreshTime"), Integer::parseInt);
            link.viewFormat = properties.get("NetworkLink/Link/viewFormat");
            link.refreshMode = convert(properties.get("NetworkLink/Link/refreshMode"), Link.RefreshMode::valueOf);
            link.viewRefreshInterval = convert(properties.get("NetworkLink/Link/refreshInterval"), Integer::parseInt);
            if (anyNonNull(link.viewRefreshMode, link.viewRefreshTime, link.viewFormat, link.refreshMode, link.viewRefreshInterval))
                this.link = link;
            LatLonAltBox latLonAltBox = new LatLonAltBox();
            latLonAltBox.north = convert(properties.get("NetworkLink/Region/LatLonAltBox/north"), Double::parseDouble);
            latLonAltBox.south = convert(properties.get("NetworkLink/Region/LatLonAltBox/south"), Double::parseDouble);
            latLonAltBox.east = convert(properties.get("NetworkLink/Region/LatLonAltBox/east"), Double::parseDouble);
            latLonAltBox.west = convert(properties.get("NetworkLink/Region/LatLonAltBox/west"), Double::parseDouble);
            if (anyNonNull(latLonAltBox.north, latLonAltBox.south, latLonAltBox.east, latLonAltBox.west))
                this.latLonAltBox = latLonAltBox;
            Lod lod = new Lod();
            lod.minLodPixels = convert(properties.get("NetworkLink/Region/Lod/minLodPixels"), Integer::parseInt);
            lod.maxLodPixels = convert(properties.get("NetworkLink/Region/Lod/maxLodPixels"), Integer::parseInt);
            if (anyNonNull(lod.minLodPixels, lod.maxLodPixels))
                this.lod = lod;
        }
    }

    @ApiModelProperty(value = "Data Download service properties")
    public DataDownload dataDownload;
    @ApiModelProperty(value = "Data Streaming service properties")
    public DataStreaming dataStreaming;
    @ApiModelProperty(value = "Job Submitter service properties")
    public JobSubmitter jobSubmitter;
    @ApiModelProperty(value = "KML Network Link service properties")
    public KmlNetworkLink kmlNetworkLink;

    /**
     * Turns null or empty strings into null and maps anything else. For example, convert("15",
     * Integer::parseInt) gives 15, while convert("", ...) gives null without calling the function.
     */
    static <T> T convert(String value, Function<String, T> map)
    {
        return Optional.ofNullable(value).filter(it -> !it.isEmpty()).map(map).orElse(null);
    }

    /**
     * True when at least one argument is non-null; decides whether a parsed KML part replaces the
     * current one.
     */
    private static boolean anyNonNull(Object... objects)
    {
        return Arrays.stream(objects).anyMatch(Objects::nonNull);
    }

    /**
     * Only the exact, case-sensitive string "All" selects allWriters, and it returns that same
     * list. Otherwise StringUtils.split breaks on spaces and drops empty tokens, so "A  B" gives
     * [A, B] as a fixed-size list. convert guarantees value is non-null here.
     */
    static List<String> toOutputWriters(String value, List<String> allWriters)
    {
        return value.equals("All") ? allWriters : Arrays.asList(StringUtils.split(value, " "));
    }
}
