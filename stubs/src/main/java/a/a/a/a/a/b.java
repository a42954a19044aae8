// Stand-in for the JSON object of the bundled JSON library (obfuscated as a.a.a.a.a); filled by
// a.a.a.a.b from Android's org.json.
package a.a.a.a.a;

import java.io.IOException;
import java.util.LinkedHashMap;

public class b extends LinkedHashMap<String, Object> {
	/** The parsed value as an object; a_2 if it is none. */
	public static b a(Object value) throws a.a.a.a.a_2 {
		if (value instanceof b) {
			return (b) value;
		}
		throw new a.a.a.a.a_2("not a JSON object");
	}

	/** The value under key as a number. */
	public Number a(String key) throws IOException, a.a.a.a.a_2 {
		Object value = get(key);
		if (value instanceof Number) {
			return (Number) value;
		}
		throw new a.a.a.a.a_2(key + " is not a number");
	}

	/** The value under key as an array. */
	public a_2 b(String key) throws IOException, a.a.a.a.a_2 {
		return a_2.a(get(key));
	}
}
