// Part of the replacement server (see PaokeServer): one stored record, written to JSON as it stands.
package paoke.server;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, Object> {

    public Row with(String key, Object value) {
        put(key, value);
        return this;
    }

    /** A copy without the keys given, e.g. to answer a user without its password. */
    public Row without(String... keys) {
        Row copy = new Row();
        copy.putAll(this);
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    public String str(String key) {
        Object v = get(key);
        return v == null ? null : String.valueOf(v);
    }

    public double num(String key) {
        Object v = get(key);
        return v == null ? 0 : v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    public int integer(String key) {
        return (int) num(key);
    }
}
