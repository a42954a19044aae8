// Stand-in for the JSON parser of the bundled JSON library (obfuscated as a.a.a.a); it hands the
// text on to Android's org.json.
package a.a.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.Iterator;

public class b {
	/** Parses JSON text into a.a.a.a.a.a_2 (array), a.a.a.a.a.b (object), String, Number, Boolean or null. */
	public static Object a(String text) throws IOException, a_2 {
		try {
			return wrap(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new a_2(e.getMessage());
		}
	}

	private static Object wrap(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			a.a.a.a.a.a_2 list = new a.a.a.a.a.a_2();
			for (int i = 0; i < array.length(); i++) {
				list.add(wrap(array.get(i)));
			}
			return list;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			a.a.a.a.a.b map = new a.a.a.a.a.b();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, wrap(object.get(key)));
			}
			return map;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
