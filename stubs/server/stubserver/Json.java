// Part of the replacement for the app's backend (see StubServer): a small JSON writer and reader.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tiny JSON writer and reader for the stub server: objects (LinkedHashMap), arrays (ArrayList),
 * strings, numbers (Long, or Double with a fraction/exponent), booleans and null.
 */
final class Json {
	private Json() {
	}

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				sep = ",";
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object v : (Collection<?>) o) {
				sb.append(sep);
				sep = ",";
				write(sb, v);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			string(sb, o.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed input. */
	static Object read(String s) {
		Reader r = new Reader(s);
		Object v = r.value();
		r.ws();
		if (r.i != s.length()) throw new IllegalArgumentException("trailing data at " + r.i);
		return v;
	}

	private static final class Reader {
		final String s;
		int i;

		Reader(String s) {
			this.s = s;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		char at() {
			if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
			return s.charAt(i);
		}

		void expect(char c) {
			if (at() != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
			i++;
		}

		Object value() {
			ws();
			char c = at();
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				ws();
				if (at() == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (at() != ',') {
						expect('}');
						return m;
					}
					i++;
				}
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				ws();
				if (at() == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (at() != ',') {
						expect(']');
						return l;
					}
					i++;
				}
			}
			if (c == '"') return string();
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
			// Up to 18 digits with an optional minus sign always fits a long, so "-42" becomes
			// Long -42. Longer integers, fractions and exponents such as "2e3" become Double. A
			// scanned run that is not a number, such as "1-2", makes Double.valueOf throw
			// NumberFormatException, which is itself an IllegalArgumentException.
			return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = at();
				i++;
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = at();
				i++;
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default: sb.append(e);
				}
			}
		}
	}
}
