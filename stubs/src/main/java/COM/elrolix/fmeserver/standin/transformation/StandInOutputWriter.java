// Stands in for the core server's engine writers: writes a job's features as GML, JSON, GeoJSON, CSV, KML/KMZ or a map image.
package COM.elrolix.fmeserver.standin.transformation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The writers of the stand-in's formats (see StandInWorkspaceFile): each writes the features it
 * is given to one file.
 */
final class StandInOutputWriter {
	private StandInOutputWriter() {
	}

	/** The options of a destination that writers read (already substituted). */
	static final class Options {
		String namespace_ = "urn:standin:features";
		String srs_;
		String title_ = "";
		int width_ = 256;
		int height_ = 256;
		double[] extent_;
		Color background_ = Color.WHITE;
		boolean transparent_;
		Color color_ = new Color(0xCC, 0x33, 0x00);
	}

	static void write(String format, File file, List<StandInFeature> features, Options options) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		switch (format) {
		case "GML":
		case "GML3":
			writeText(file, gml(features, options, false));
			break;
		case "GML2":
			writeText(file, gml(features, options, true));
			break;
		case "JSON":
		case "NOTIFICATION":
			writeText(file, json(features).toString(2));
			break;
		case "GEOJSON":
			writeText(file, geoJson(features).toString(2));
			break;
		case "CSV":
			writeText(file, csv(features));
			break;
		case "KML":
		case "OGCKML":
			writeText(file, kml(features, options));
			break;
		case "KMZ":
			try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
				zip.putNextEntry(new ZipEntry("doc.kml"));
				zip.write(kml(features, options).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			break;
		case "PNG":
		case "PNGRASTER":
			image(file, features, options, "png");
			break;
		case "JPEG":
		case "JPG":
			image(file, features, options, "jpeg");
			break;
		case "GIF":
			image(file, features, options, "gif");
			break;
		default:
			throw new IOException("The stand-in writes no format " + format);
		}
	}

	private static void writeText(File file, String text) throws IOException {
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			out.write(text);
		}
	}

	// ---- GML

	private static String gml(List<StandInFeature> features, Options options, boolean gml2) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<gml:FeatureCollection xmlns:gml=\"http://www.opengis.net/gml\" xmlns:fme=\"").append(xml(options.namespace_)).append("\">\n");
		double[] e = envelope(features);
		String srs = options.srs_ == null ? "" : " srsName=\"" + xml(options.srs_) + "\"";
		if (e != null) {
			sb.append("  <gml:boundedBy>\n");
			if (gml2) {
				sb.append("    <gml:Box").append(srs).append("><gml:coordinates>").append(StandInFeature.number(e[0])).append(',').append(StandInFeature.number(e[1])).append(' ')
						.append(StandInFeature.number(e[2])).append(',').append(StandInFeature.number(e[3])).append("</gml:coordinates></gml:Box>\n");
			} else {
				sb.append("    <gml:Envelope").append(srs).append("><gml:lowerCorner>").append(StandInFeature.number(e[0])).append(' ').append(StandInFeature.number(e[1]))
						.append("</gml:lowerCorner><gml:upperCorner>").append(StandInFeature.number(e[2])).append(' ').append(StandInFeature.number(e[3]))
						.append("</gml:upperCorner></gml:Envelope>\n");
			}
			sb.append("  </gml:boundedBy>\n");
		}
		int n = 0;
		for (StandInFeature f : features) {
			String type = name(f.type_);
			sb.append("  <gml:featureMember>\n    <fme:").append(type).append(gml2 ? " fid=\"" : " gml:id=\"").append(type).append('.').append(++n).append("\">\n");
			for (Map.Entry<String, String> a : f.attributes_.entrySet()) {
				sb.append("      <fme:").append(name(a.getKey())).append('>').append(xml(a.getValue())).append("</fme:").append(name(a.getKey())).append(">\n");
			}
			if (f.geometry_ != null) {
				sb.append("      <fme:geometry>").append(gmlGeometry(f.geometry_, srs, gml2)).append("</fme:geometry>\n");
			}
			sb.append("    </fme:").append(type).append(">\n  </gml:featureMember>\n");
		}
		return sb.append("</gml:FeatureCollection>\n").toString();
	}

	private static String gmlGeometry(StandInFeature.Geometry g, String srs, boolean gml2) {
		String list = gml2 ? "<gml:coordinates>" + g.coordinates(",", " ") + "</gml:coordinates>" : "<gml:posList>" + g.coordinates(" ", " ") + "</gml:posList>";
		switch (g.kind_) {
		case "POINT":
			return gml2 ? "<gml:Point" + srs + "><gml:coordinates>" + g.coordinates(",", " ") + "</gml:coordinates></gml:Point>"
					: "<gml:Point" + srs + "><gml:pos>" + g.coordinates(" ", " ") + "</gml:pos></gml:Point>";
		case "LINE":
			return "<gml:LineString" + srs + ">" + list + "</gml:LineString>";
		default:
			return gml2 ? "<gml:Polygon" + srs + "><gml:outerBoundaryIs><gml:LinearRing>" + list + "</gml:LinearRing></gml:outerBoundaryIs></gml:Polygon>"
					: "<gml:Polygon" + srs + "><gml:exterior><gml:LinearRing>" + list + "</gml:LinearRing></gml:exterior></gml:Polygon>";
		}
	}

	/** An XML name made of the text: characters no name may hold become '_'. */
	private static String name(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			sb.append(ok ? c : '_');
		}
		return sb.length() == 0 ? "_" : sb.toString();
	}

	static String xml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static double[] envelope(List<StandInFeature> features) {
		double[] e = null;
		for (StandInFeature f : features) {
			if (f.geometry_ == null) {
				continue;
			}
			double[] g = f.geometry_.envelope();
			if (e == null) {
				e = g;
			} else {
				e = new double[] { Math.min(e[0], g[0]), Math.min(e[1], g[1]), Math.max(e[2], g[2]), Math.max(e[3], g[3]) };
			}
		}
		return e;
	}

	// ---- JSON, GeoJSON, CSV

	/** An array of objects, one a feature, with the attributes as text. */
	static JSONArray json(List<StandInFeature> features) {
		JSONArray array = new JSONArray();
		for (StandInFeature f : features) {
			JSONObject object = new JSONObject();
			for (Map.Entry<String, String> a : f.attributes_.entrySet()) {
				object.put(a.getKey(), a.getValue() == null ? "" : a.getValue());
			}
			array.put(object);
		}
		return array;
	}

	private static JSONObject geoJson(List<StandInFeature> features) {
		JSONArray array = new JSONArray();
		for (StandInFeature f : features) {
			JSONObject feature = new JSONObject();
			feature.put("type", "Feature");
			JSONObject properties = new JSONObject();
			properties.put("fme_feature_type", f.type_);
			for (Map.Entry<String, String> a : f.attributes_.entrySet()) {
				properties.put(a.getKey(), a.getValue() == null ? "" : a.getValue());
			}
			feature.put("properties", properties);
			feature.put("geometry", f.geometry_ == null ? JSONObject.NULL : geoJsonGeometry(f.geometry_));
			array.put(feature);
		}
		return new JSONObject().put("type", "FeatureCollection").put("features", array);
	}

	private static JSONObject geoJsonGeometry(StandInFeature.Geometry g) {
		JSONArray points = new JSONArray();
		for (int i = 0; i < g.size(); i++) {
			points.put(new JSONArray().put(g.x(i)).put(g.y(i)));
		}
		if ("POLYGON".equals(g.kind_) && g.size() > 0 && (g.x(0) != g.x(g.size() - 1) || g.y(0) != g.y(g.size() - 1))) {
			points.put(new JSONArray().put(g.x(0)).put(g.y(0)));
		}
		switch (g.kind_) {
		case "POINT":
			return new JSONObject().put("type", "Point").put("coordinates", points.get(0));
		case "LINE":
			return new JSONObject().put("type", "LineString").put("coordinates", points);
		default:
			return new JSONObject().put("type", "Polygon").put("coordinates", new JSONArray().put(points));
		}
	}

	private static String csv(List<StandInFeature> features) {
		Set<String> columns = new LinkedHashSet<String>();
		boolean geometry = false;
		for (StandInFeature f : features) {
			columns.addAll(f.attributes_.keySet());
			geometry |= f.geometry_ != null;
		}
		if (geometry) {
			columns.add("geometry");
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String column : columns) {
			sb.append(first ? "" : ",").append(csvValue(column));
			first = false;
		}
		sb.append("\r\n");
		for (StandInFeature f : features) {
			first = true;
			for (String column : columns) {
				String value = "geometry".equals(column) && !f.attributes_.containsKey(column) ? (f.geometry_ == null ? "" : f.geometry_.text()) : f.attributes_.get(column);
				sb.append(first ? "" : ",").append(csvValue(value == null ? "" : value));
				first = false;
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	private static String csvValue(String value) {
		if (value.indexOf(',') >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
			return '"' + value.replace("\"", "\"\"") + '"';
		}
		return value;
	}

	// ---- KML

	private static String kml(List<StandInFeature> features, Options options) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n");
		sb.append("  <name>").append(xml(options.title_)).append("</name>\n");
		int n = 0;
		for (StandInFeature f : features) {
			n++;
			String name = f.attributes_.containsKey("name") ? f.attributes_.get("name") : f.type_ + " " + n;
			sb.append("  <Placemark>\n    <name>").append(xml(name)).append("</name>\n    <ExtendedData>\n");
			for (Map.Entry<String, String> a : f.attributes_.entrySet()) {
				sb.append("      <Data name=\"").append(xml(a.getKey())).append("\"><value>").append(xml(a.getValue())).append("</value></Data>\n");
			}
			sb.append("    </ExtendedData>\n");
			if (f.geometry_ != null) {
				String coordinates = "<coordinates>" + f.geometry_.coordinates(",", " ") + "</coordinates>";
				switch (f.geometry_.kind_) {
				case "POINT":
					sb.append("    <Point>").append(coordinates).append("</Point>\n");
					break;
				case "LINE":
					sb.append("    <LineString>").append(coordinates).append("</LineString>\n");
					break;
				default:
					sb.append("    <Polygon><outerBoundaryIs><LinearRing>").append(coordinates).append("</LinearRing></outerBoundaryIs></Polygon>\n");
					break;
				}
			}
			sb.append("  </Placemark>\n");
		}
		return sb.append("</Document>\n</kml>\n").toString();
	}

	// ---- images

	private static void image(File file, List<StandInFeature> features, Options options, String type) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		int width = Math.max(1, Math.min(options.width_, 8192));
		int height = Math.max(1, Math.min(options.height_, 8192));
		boolean alpha = options.transparent_ && !"jpeg".equals(type);
		BufferedImage image = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (!alpha) {
				g.setColor(options.background_);
				g.fillRect(0, 0, width, height);
			}
			double[] extent = options.extent_ != null ? options.extent_ : envelope(features);
			if (extent != null) {
				double spanX = extent[2] - extent[0];
				double spanY = extent[3] - extent[1];
				if (spanX <= 0) {
					spanX = 1;
				}
				if (spanY <= 0) {
					spanY = 1;
				}
				g.setStroke(new BasicStroke(2f));
				for (StandInFeature f : features) {
					if (f.geometry_ == null) {
						continue;
					}
					StandInFeature.Geometry geometry = f.geometry_;
					Path2D.Double path = new Path2D.Double();
					for (int i = 0; i < geometry.size(); i++) {
						double px = (geometry.x(i) - extent[0]) / spanX * width;
						double py = height - (geometry.y(i) - extent[1]) / spanY * height;
						if (i == 0) {
							path.moveTo(px, py);
						} else {
							path.lineTo(px, py);
						}
					}
					g.setColor(options.color_);
					if ("POINT".equals(geometry.kind_)) {
						g.fill(new Ellipse2D.Double(path.getCurrentPoint().getX() - 3, path.getCurrentPoint().getY() - 3, 6, 6));
					} else if ("POLYGON".equals(geometry.kind_)) {
						path.closePath();
						g.setColor(new Color(options.color_.getRed(), options.color_.getGreen(), options.color_.getBlue(), 96));
						g.fill(path);
						g.setColor(options.color_);
						g.draw(path);
					} else {
						g.draw(path);
					}
				}
			}
		} finally {
			g.dispose();
		}
		BufferedImage out = image;
		if ("gif".equals(type)) {
			out = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
			Graphics2D gi = out.createGraphics();
			gi.drawImage(image, 0, 0, null);
			gi.dispose();
		}
		try (OutputStream stream = Files.newOutputStream(file.toPath())) {
			if (!ImageIO.write(out, type, stream)) {
				throw new IOException("No image writer for " + type);
			}
		}
	}

	/** A colour: "r,g,b" with each 0..1 (or 0..255), #RRGGBB or 0xRRGGBB; null when unreadable. */
	static Color color(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String t = text.trim().toLowerCase(Locale.ROOT);
		try {
			if (t.startsWith("#") || t.startsWith("0x")) {
				return new Color(Integer.parseInt(t.substring(t.startsWith("#") ? 1 : 2), 16));
			}
			String[] parts = t.split("[,\\s]+");
			if (parts.length >= 3) {
				float[] c = new float[3];
				boolean unit = true;
				for (int i = 0; i < 3; i++) {
					c[i] = Float.parseFloat(parts[i]);
					unit &= c[i] <= 1f;
				}
				for (int i = 0; i < 3; i++) {
					c[i] = Math.max(0f, Math.min(1f, unit ? c[i] : c[i] / 255f));
				}
				return new Color(c[0], c[1], c[2]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}
}
