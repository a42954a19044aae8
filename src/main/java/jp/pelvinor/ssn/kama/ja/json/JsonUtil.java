/*
 * Converts between Java collections of strings or integers and JSON text. The to... methods build
 * the text by hand, quoting each key and string value and separating entries with commas. The
 * parse methods pass the text through b.a and a.a.a.a.a types and copy out the elements they
 * return. The parse methods never throw IOException or a.a.a.a.a_2: they print the stack trace and
 * return what was built so far, which may be empty, partly filled or null.
 */
package jp.pelvinor.ssn.kama.ja.json;

import a.a.a.a.b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public class JsonUtil {

    /**
     * ArrayListの文字列内容をJsonに変換
     *
     * @param array
     * @return String
     */
    public static String toJsonArray(ArrayList<String> array) {
        StringBuilder sb = new StringBuilder();
        int size = array.size();
        sb.append("["); //$NON-NLS-1$
        // The comma goes before every element but the first, so the list x, y yields ["x","y"] and
        // an empty list yields [].
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("\"");
            String str = array.get(i);
            // A null element is appended as the text null inside the quotes.
            sb.append(str);
            sb.append("\"");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 文字列の配列のマップを Json 形式の文字列に変換
     *
     * @param stringArrayMap
     * @return String
     */
    public static String toJsonStringArrayMap(TreeMap<String, String[]> stringArrayMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{"); //$NON-NLS-1$
        int i = 0;
        // TreeMap iterates keys in ascending order, so {b=[x], a=[]} is written as
        // {"a":[],"b":["x"]}; i counts the keys written so far, only to place the commas.
        for (String key : stringArrayMap.keySet()) {
            if (i > 0) {
                sb.append(","); //$NON-NLS-1$
            }
            sb.append("\""); //$NON-NLS-1$
            sb.append(key);
            sb.append("\":["); //$NON-NLS-1$
            String[] arr = stringArrayMap.get(key);
            int len = arr.length;
            for (int j = 0; j < len; j++) {
                if (j > 0) {
                    sb.append(","); //$NON-NLS-1$
                }
                sb.append("\""); //$NON-NLS-1$
                sb.append(arr[j]);
                sb.append("\""); //$NON-NLS-1$
            }
            sb.append("]"); //$NON-NLS-1$
            i += 1;
        }
        sb.append("}"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * 文字列の JSON 配列から ArrayList<String> に解析
     * 
     * @param jsonText
     * @return ArrayList<String>
     */
    public static ArrayList<String> parseStringList(String jsonText) {
        ArrayList<String> result = new ArrayList<String>();
        // Elements are added one by one inside the single try, so if a failure is caught at the
        // third element the list keeps the first two; a failure before the loop leaves it empty.
        try {
            a.a.a.a.a.a_2 array = a.a.a.a.a.a_2.a(b.a(jsonText));
            int len = array.size();
            for (int i = 0; i < len; i++) {
                result.add(array.a(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 整数のマップを Json 形式の文字列に変換
     *
     * @param jsonMap
     * @return String
     */
    public static String toJsonIntMap(TreeMap<String, Integer> jsonMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i = 0;
        for (String key : jsonMap.keySet()) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("\"");
            sb.append(key);
            sb.append("\":");
            // The Integer is appended in its string form without quotes, so a=3, x=-1 yields
            // {"a":3,"x":-1} and a null value yields the bare text null.
            sb.append(jsonMap.get(key));
            i += 1;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 文字列の JSON 配列のマップを TreeMap<String, String[]> に解析
     *
     * @param jsonText
     * @return TreeMap<String, String[]>
     */
    public static TreeMap<String, String[]> parseStringArrayMap(String jsonText) {
        TreeMap<String, String[]> result = new TreeMap<String, String[]>();
        try {
            a.a.a.a.a.b jsonMap = a.a.a.a.a.b.a(b.a(jsonText));
            for (String key : jsonMap.keySet()) {
                a.a.a.a.a.a_2 jsonArray = jsonMap.b(key);
                int size = jsonArray.size();
                String[] array = new String[size];
                for (int i = 0; i < size; i++) {
                    array[i] = jsonArray.a(i);
                }
                // The key is stored only after all its elements are copied, so a key whose array
                // fails part way is left out, while keys finished earlier stay in the map.
                result.put(key, array);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 整数のマップの Json 形式の文字列から TreeMap<String, Integer> に解析
     *
     * @param jsonText
     * @return TreeMap<String, Integer>
     */
    public static TreeMap<String, Integer> parseIntMap(String jsonText) {
        TreeMap<String,Integer> result = new TreeMap<String, Integer>();
        try {
            a.a.a.a.a.b jsonObject = a.a.a.a.a.b.a(b.a(jsonText));
            Set<String> keys = jsonObject.keySet();
            for (String key : keys) {
                // The long is narrowed by an int cast, which keeps the low 32 bits: 4294967297
                // becomes 1 and 2147483648 becomes -2147483648.
                result.put(key, (int) jsonObject.a(key).longValue());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 文字列アレイのアレイを JSON 文字列から解析
     *
     * @param jsonText
     * @return String[][]
     */
    public static String[][] parseStringMatrix(String jsonText) {
        // Stays null if the failure comes before the outer array is allocated.
        String[][] result = null;
        try {
            a.a.a.a.a.a_2 array = a.a.a.a.a.a_2.a(b.a(jsonText));
            int size = array.size();
            result = new String[size][];
            for (int i = 0; i < size; i++) {
                try {
                    // Only positions 0 to 3 are filled. Rows 0 and 1 come from nested elements,
                    // with row 1 built by Long.toString of each long, and rows 2 and 3 each hold
                    // one string. Any row from position 4 on stays null.
                    switch (i) {
                    case 0:
                        a.a.a.a.a.a_2 elem = (a.a.a.a.a.a_2) array.get(i);
                        int elemSize = elem.size();
                        result[i] = new String[elemSize];
                        for (int j = 0; j < elemSize; j++) {
                            result[i][j] = elem.a(j);
                        }
                        break;
                    case 1:
                        elem = (a.a.a.a.a.a_2) array.get(i);
                        elemSize = elem.size();
                        result[i] = new String[elemSize];
                        for (int j = 0; j < elemSize; j++) {
                            result[i][j] = Long.toString(elem.b(j).longValue());
                        }
                        break;
                    case 2:
                        result[i] = new String[1];
                        result[i][0] = array.a(i);
                        break;
                    case 3:
                        result[i] = new String[1];
                        result[i][0] = array.a(i);
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returns at once with the rows filled so far; later rows stay null.
                    return result;
                } catch (a.a.a.a.a_2 e) {
                    e.printStackTrace();
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 文字列の JSON 配列を文字列配列に解析
     *
     * @param jsonText
     * @return String[]
     */
    public static String[] parseStringArray(String jsonText) {
        // Null when the failure comes before allocation. A failure at one element returns the
        // array with that slot and all later slots null, so three elements failing at index 1 give
        // [s0, null, null].
        String[] result = null;
        try {
            a.a.a.a.a.a_2 array = a.a.a.a.a.a_2.a(b.a(jsonText));
            int size = array.size();
            result = new String[size];
            for (int i = 0; i < size; i++) {
                try {
                    result[i] = array.a(i);
                } catch (IOException e) {
                    e.printStackTrace();
                    return result;
                } catch (a.a.a.a.a_2 e) {
                    e.printStackTrace();
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return result;
    }

}
