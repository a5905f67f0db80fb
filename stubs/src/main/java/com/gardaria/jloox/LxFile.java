/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The .jlx drawing format: plain text that can be written by hand. The styles come first, one a
 * line ("style 0 paint=#ffff0000 lineThickness=2.0"), then one component a line: its class (short
 * name for this package), "id=N", then its values as key=value; a group's line ends with "{" and
 * its children follow up to a line "}". Values: null, true, false, a number, "a string" (with \"
 * \\ \n escapes), #AARRGGBB (a colour), floats:1,2 and doubles:1,2 (arrays), point:x,y,
 * layers:0,3, font:Family,style,size (family URL-encoded), @sN (style N), @cN (component N) and
 * @hN.I (handle I of component N). Lines starting with # are comments.
 */
final class LxFile {
    private static final String PACKAGE = "com.gardaria.jloox.";

    private LxFile() {
    }

    static void write(LxComponent[] components, Writer writer) throws IOException {
        PrintWriter out = new PrintWriter(writer);
        Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
        List<LxComponent> all = LxAbstractGraph.all(java.util.Arrays.asList(components), new ArrayList<LxComponent>());
        for (LxComponent c : all) {
            ids.put(c, ids.size());
        }
        Map<Object, Integer> styles = new IdentityHashMap<Object, Integer>();
        out.println("# JLX drawing");
        for (LxComponent c : all) {
            Object s = c._props.get("style");
            if (s instanceof LxAbstractStyle && !styles.containsKey(s)) {
                styles.put(s, styles.size());
                out.print("style " + styles.get(s));
                writeValues(((LxAbstractStyle) s)._props, ids, styles, out);
                out.println();
            }
        }
        for (LxComponent c : components) {
            writeComponent(c, "", ids, styles, out);
        }
        out.flush();
        if (out.checkError()) {
            throw new IOException("write error");
        }
    }

    private static void writeComponent(LxComponent c, String indent, Map<Object, Integer> ids,
        Map<Object, Integer> styles, PrintWriter out) {
        String name = c.getClass().getName();
        out.print(indent + (name.startsWith(PACKAGE) && name.indexOf('.', PACKAGE.length()) < 0
            ? name.substring(PACKAGE.length()) : name) + " id=" + ids.get(c));
        writeValues(c._props, ids, styles, out);
        if (c instanceof LxAbstractGroup) {
            out.println(" {");
            for (LxComponent child : ((LxAbstractGroup) c)._children) {
                writeComponent(child, indent + "  ", ids, styles, out);
            }
            out.println(indent + "}");
        } else {
            out.println();
        }
    }

    private static void writeValues(Map<String, Object> values, Map<Object, Integer> ids,
        Map<Object, Integer> styles, PrintWriter out) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.print(" " + e.getKey() + "=" + format(e.getValue(), ids, styles));
        }
    }

    private static String format(Object v, Map<Object, Integer> ids, Map<Object, Integer> styles) {
        if (v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v instanceof Number ? ((Number) v).doubleValue() : v);
        }
        if (v instanceof String) {
            String s = (String) v;
            return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        if (v instanceof Color) {
            return String.format("#%08x", ((Color) v).getRGB());
        }
        if (v instanceof float[] || v instanceof double[]) {
            StringBuilder b = new StringBuilder(v instanceof float[] ? "floats:" : "doubles:");
            int n = v instanceof float[] ? ((float[]) v).length : ((double[]) v).length;
            for (int i = 0; i < n; i++) {
                b.append(i > 0 ? "," : "").append(v instanceof float[] ? ((float[]) v)[i] : ((double[]) v)[i]);
            }
            return b.toString();
        }
        if (v instanceof Point2D) {
            return "point:" + ((Point2D) v).getX() + "," + ((Point2D) v).getY();
        }
        if (v instanceof LxLayers) {
            return "layers:" + v;
        }
        if (v instanceof Font) {
            Font f = (Font) v;
            try {
                return "font:" + URLEncoder.encode(f.getFamily(), "UTF-8") + "," + f.getStyle() + "," + f.getSize2D();
            } catch (java.io.UnsupportedEncodingException e) {
                throw new InternalError(e.toString());
            }
        }
        if (v instanceof LxAbstractStyle) {
            return "@s" + styles.get(v);
        }
        if (v instanceof LxComponent && ids.containsKey(v)) {
            return "@c" + ids.get(v);
        }
        if (v instanceof LxHandle && ids.containsKey(((LxHandle) v).getComponent())) {
            return "@h" + ids.get(((LxHandle) v).getComponent()) + "." + ((LxHandle) v).getIndex();
        }
        return "null";
    }

    /** A reference to a style, component or handle, replaced once everything is read. */
    private static final class Ref {
        final char kind;
        final int id, index;

        Ref(char kind, int id, int index) {
            this.kind = kind;
            this.id = id;
            this.index = index;
        }
    }

    static List<LxComponent> read(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        Map<Integer, LxAbstractStyle> styles = new HashMap<Integer, LxAbstractStyle>();
        Map<Integer, LxComponent> ids = new HashMap<Integer, LxComponent>();
        List<LxComponent> top = new ArrayList<LxComponent>();
        List<LxAbstractGroup> open = new ArrayList<LxAbstractGroup>();
        String line;
        int n = 0;
        try {
            while ((line = in.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("}")) {
                    if (open.isEmpty()) {
                        throw new IOException("unbalanced }");
                    }
                    open.remove(open.size() - 1);
                    continue;
                }
                boolean group = line.endsWith("{");
                if (group) {
                    line = line.substring(0, line.length() - 1).trim();
                }
                int sp = line.indexOf(' ');
                String head = sp < 0 ? line : line.substring(0, sp);
                String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
                if (head.equals("style")) {
                    sp = rest.indexOf(' ');
                    LxAbstractStyle s = new LxStyle();
                    styles.put(Integer.valueOf(sp < 0 ? rest : rest.substring(0, sp)), s);
                    s._props.putAll(parseValues(sp < 0 ? "" : rest.substring(sp + 1)));
                    continue;
                }
                LxComponent c = create(head.indexOf('.') < 0 ? PACKAGE + head : head);
                Map<String, Object> values = parseValues(rest);
                Object id = values.remove("id");
                if (id != null) {
                    ids.put(Integer.valueOf(((Number) id).intValue()), c);
                }
                c._props.putAll(values);
                if (open.isEmpty()) {
                    top.add(c);
                } else {
                    LxAbstractGroup parent = open.get(open.size() - 1);
                    parent._children.add(c);
                    c._parent = parent;
                }
                if (group) {
                    if (!(c instanceof LxAbstractGroup)) {
                        throw new IOException(head + " is not a group");
                    }
                    open.add((LxAbstractGroup) c);
                }
            }
            if (!open.isEmpty()) {
                throw new IOException("missing }");
            }
        } catch (IOException e) {
            throw new IOException("line " + n + ": " + e.getMessage());
        } catch (RuntimeException e) {
            throw new IOException("line " + n + ": " + e);
        }
        for (LxComponent c : ids.values()) {
            resolve(c._props, styles, ids);
            if (c instanceof LxElement && !(c._props.get("style") instanceof LxAbstractStyle)) {
                c._props.put("style", new LxStyle());
            }
        }
        return top;
    }

    private static void resolve(Map<String, Object> values, Map<Integer, LxAbstractStyle> styles,
        Map<Integer, LxComponent> ids) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof Ref) {
                Ref r = (Ref) e.getValue();
                Integer id = Integer.valueOf(r.id);
                e.setValue(r.kind == 's' ? styles.get(id) : r.kind == 'c' ? ids.get(id)
                    : ids.get(id) == null ? null : new LxHandle(ids.get(id), r.index));
            }
        }
    }

    private static LxComponent create(String className) throws IOException {
        try {
            Constructor<?> k = Class.forName(className).getDeclaredConstructor();
            k.setAccessible(true);
            return (LxComponent) k.newInstance();
        } catch (Exception e) {
            throw new IOException("cannot create " + className + ": " + e);
        }
    }

    /** Reads key=value pairs. */
    private static Map<String, Object> parseValues(String s) throws IOException {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        int i = 0, n = s.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            int eq = s.indexOf('=', i);
            if (eq < 0) {
                throw new IOException("expected key=value: " + s.substring(i));
            }
            String key = s.substring(i, eq);
            i = eq + 1;
            if (i < n && s.charAt(i) == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; i < n && s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\' && i + 1 < n) {
                        ch = s.charAt(++i);
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch;
                    }
                    b.append(ch);
                }
                if (i >= n) {
                    throw new IOException("unclosed string");
                }
                i++;
                values.put(key, b.toString());
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                values.put(key, parseWord(s.substring(start, i)));
            }
        }
        return values;
    }

    private static Object parseWord(String w) throws IOException {
        if (w.equals("null")) {
            return null;
        }
        if (w.equals("true") || w.equals("false")) {
            return Boolean.valueOf(w);
        }
        if (w.startsWith("#")) {
            return new Color((int) Long.parseLong(w.substring(1), 16), w.length() > 7);
        }
        if (w.startsWith("@")) {
            int dot = w.indexOf('.');
            return new Ref(w.charAt(1), Integer.parseInt(w.substring(2, dot < 0 ? w.length() : dot)),
                dot < 0 ? 0 : Integer.parseInt(w.substring(dot + 1)));
        }
        int colon = w.indexOf(':');
        if (colon < 0) {
            return Double.valueOf(w);
        }
        String type = w.substring(0, colon);
        String[] p = w.substring(colon + 1).length() == 0 ? new String[0] : w.substring(colon + 1).split(",");
        if (type.equals("floats")) {
            float[] a = new float[p.length];
            for (int i = 0; i < p.length; i++) {
                a[i] = Float.parseFloat(p[i]);
            }
            return a;
        }
        if (type.equals("doubles")) {
            double[] a = new double[p.length];
            for (int i = 0; i < p.length; i++) {
                a[i] = Double.parseDouble(p[i]);
            }
            return a;
        }
        if (type.equals("point")) {
            return new Point2D.Double(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
        }
        if (type.equals("layers")) {
            LxLayers l = new LxLayers();
            for (String x : p) {
                l.setLayer(Integer.parseInt(x), true);
            }
            return l;
        }
        if (type.equals("font")) {
            return new Font(URLDecoder.decode(p[0], "UTF-8"), Integer.parseInt(p[1]), 1)
                .deriveFont(Float.parseFloat(p[2]));
        }
        throw new IOException("unknown value " + w);
    }
}
