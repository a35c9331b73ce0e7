// Stands in for the core server's engine features: a feature of a job, with its feature type, attributes and geometry.
package COM.elrolix.fmeserver.standin.transformation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A feature: its feature type, its attributes (text) and a geometry (or none). */
final class StandInFeature {
	final String type_;
	final Map<String, String> attributes_ = new LinkedHashMap<String, String>();
	Geometry geometry_;

	StandInFeature(String type) {
		type_ = type;
	}

	StandInFeature copy() {
		StandInFeature copy = new StandInFeature(type_);
		copy.attributes_.putAll(attributes_);
		copy.geometry_ = geometry_;
		return copy;
	}

	/** A point, line or polygon: POINT(x y), LINE(x y, x y, ...), POLYGON(x y, x y, ...). */
	static final class Geometry {
		final String kind_;
		final double[] xy_;

		Geometry(String kind, double[] xy) {
			kind_ = kind;
			xy_ = xy;
		}

		/** The geometry the text holds, or null when it holds none. */
		static Geometry parse(String text) {
			if (text == null) {
				return null;
			}
			String t = text.trim();
			int open = t.indexOf('(');
			if (open <= 0 || !t.endsWith(")")) {
				return null;
			}
			String kind = t.substring(0, open).trim().toUpperCase(Locale.ROOT);
			if ("LINESTRING".equals(kind)) {
				kind = "LINE";
			}
			if (!"POINT".equals(kind) && !"LINE".equals(kind) && !"POLYGON".equals(kind)) {
				return null;
			}
			String body = t.substring(open + 1, t.length() - 1).replace("(", "").replace(")", "");
			List<Double> values = new ArrayList<Double>();
			for (String pair : body.split(",")) {
				String[] xy = pair.trim().split("\\s+");
				if (xy.length < 2) {
					return null;
				}
				try {
					values.add(Double.valueOf(xy[0]));
					values.add(Double.valueOf(xy[1]));
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if (values.isEmpty() || ("POINT".equals(kind) && values.size() != 2)) {
				return null;
			}
			double[] xy = new double[values.size()];
			for (int i = 0; i < xy.length; i++) {
				xy[i] = values.get(i).doubleValue();
			}
			return new Geometry(kind, xy);
		}

		int size() {
			return xy_.length / 2;
		}

		double x(int i) {
			return xy_[2 * i];
		}

		double y(int i) {
			return xy_[2 * i + 1];
		}

		/** minX, minY, maxX, maxY. */
		double[] envelope() {
			double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
			for (int i = 0; i < size(); i++) {
				e[0] = Math.min(e[0], x(i));
				e[1] = Math.min(e[1], y(i));
				e[2] = Math.max(e[2], x(i));
				e[3] = Math.max(e[3], y(i));
			}
			return e;
		}

		boolean meets(double[] box) {
			double[] e = envelope();
			return e[0] <= box[2] && e[2] >= box[0] && e[1] <= box[3] && e[3] >= box[1];
		}

		/** The distance from the point to the geometry (0 inside a polygon). */
		double distanceTo(double px, double py) {
			if (size() == 1) {
				return Math.hypot(x(0) - px, y(0) - py);
			}
			if ("POLYGON".equals(kind_) && contains(px, py)) {
				return 0;
			}
			double best = Double.MAX_VALUE;
			int n = size();
			int segments = "POLYGON".equals(kind_) ? n : n - 1;
			for (int i = 0; i < segments; i++) {
				int j = (i + 1) % n;
				best = Math.min(best, segmentDistance(px, py, x(i), y(i), x(j), y(j)));
			}
			return best;
		}

		private boolean contains(double px, double py) {
			boolean inside = false;
			for (int i = 0, j = size() - 1; i < size(); j = i++) {
				if ((y(i) > py) != (y(j) > py) && px < (x(j) - x(i)) * (py - y(i)) / (y(j) - y(i)) + x(i)) {
					inside = !inside;
				}
			}
			return inside;
		}

		private static double segmentDistance(double px, double py, double ax, double ay, double bx, double by) {
			double dx = bx - ax;
			double dy = by - ay;
			double length = dx * dx + dy * dy;
			double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / length));
			return Math.hypot(ax + t * dx - px, ay + t * dy - py);
		}

		/** The text form, as parse reads it. */
		String text() {
			StringBuilder sb = new StringBuilder(kind_).append('(');
			for (int i = 0; i < size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(number(x(i))).append(' ').append(number(y(i)));
			}
			return sb.append(')').toString();
		}

		/** "x y x y ..." or with the given separators. */
		String coordinates(String betweenXY, String betweenPoints) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < size(); i++) {
				if (i > 0) {
					sb.append(betweenPoints);
				}
				sb.append(number(x(i))).append(betweenXY).append(number(y(i)));
			}
			if ("POLYGON".equals(kind_) && size() > 0 && (x(0) != x(size() - 1) || y(0) != y(size() - 1))) {
				sb.append(betweenPoints).append(number(x(0))).append(betweenXY).append(number(y(0)));
			}
			return sb.toString();
		}
	}

	static String number(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}
}
