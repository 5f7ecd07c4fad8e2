/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

/** Tiny JSON writer (the server never parses JSON). obj/arr return {@link Raw} so they nest. */
final class Json {

    /** Already-rendered JSON. */
    static final class Raw {
        final String s;
        Raw(String s) { this.s = s; }
        @Override public String toString() { return s; }
    }

    /** {"k1":v1,"k2":v2,...}; values: String (quoted), Number, Boolean, Raw, Iterable, null. */
    static Raw obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            quote(sb, String.valueOf(kv[i]));
            sb.append(':');
            value(sb, kv[i + 1]);
        }
        return new Raw(sb.append('}').toString());
    }

    static Raw arr(Iterable<?> items) {
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        for (Object o : items) {
            if (!first) sb.append(',');
            first = false;
            value(sb, o);
        }
        return new Raw(sb.append(']').toString());
    }

    private static void value(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Raw) sb.append(((Raw) v).s);
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Iterable) sb.append(arr((Iterable<?>) v).s);
        else quote(sb, v.toString());
    }

    private static void quote(StringBuilder sb, String s) {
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
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
