// Stand-in for the JSON array of the bundled JSON library (obfuscated as a.a.a.a.a); filled by
// a.a.a.a.b from Android's org.json.
package a.a.a.a.a;

import java.io.IOException;
import java.util.ArrayList;

public class a_2 extends ArrayList<Object> {
	/** The parsed value as an array; a_2 if it is none. */
	public static a_2 a(Object value) throws a.a.a.a.a_2 {
		if (value instanceof a_2) {
			return (a_2) value;
		}
		throw new a.a.a.a.a_2("not a JSON array");
	}

	/** Element i as a string. */
	public String a(int i) throws IOException, a.a.a.a.a_2 {
		Object value = get(i);
		if (value instanceof String) {
			return (String) value;
		}
		throw new a.a.a.a.a_2("element " + i + " is not a string");
	}

	/** Element i as a number. */
	public Number b(int i) throws IOException, a.a.a.a.a_2 {
		Object value = get(i);
		if (value instanceof Number) {
			return (Number) value;
		}
		throw new a.a.a.a.a_2("element " + i + " is not a number");
	}
}
