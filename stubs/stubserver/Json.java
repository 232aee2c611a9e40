/*
 * Stand-in for the app's data server (not the real service): a tiny JSON writer for its answers.
 * Objects keep their keys in the order given, because several of the app's parsers need an order.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A piece of JSON text, built from ordered key/value pairs, lists and plain values. */
final class Json {

    final String text;

    private Json(String text) { this.text = text; }

    /** An object from key, value, key, value...; a pair whose value is null is left out. */
    static Json obj(Object... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value == null)
                continue;
            if (sb.length() > 1)
                sb.append(',');
            sb.append(quote((String) keysAndValues[i])).append(':').append(value(value));
        }
        return new Json(sb.append('}').toString());
    }

    static Json obj(List<Object> keysAndValues) { return obj(keysAndValues.toArray()); }

    static Json arr(Collection<?> items) {
        StringBuilder sb = new StringBuilder("[");
        for (Object item : items) {
            if (sb.length() > 1)
                sb.append(',');
            sb.append(value(item));
        }
        return new Json(sb.append(']').toString());
    }

    static <T> List<Json> map(Collection<T> items, java.util.function.Function<T, Json> f) {
        List<Json> out = new ArrayList<>();
        for (T item : items)
            out.add(f.apply(item));
        return out;
    }

    private static String value(Object v) {
        if (v instanceof Json)
            return ((Json) v).text;
        if (v instanceof Number || v instanceof Boolean)
            return v.toString();
        if (v instanceof Collection)
            return arr((Collection<?>) v).text;
        return quote(String.valueOf(v));
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
