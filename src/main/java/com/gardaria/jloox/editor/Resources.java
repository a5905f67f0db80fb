/*
 * Looks up application strings, icons and resource URLs, and keeps a small per-user properties
 * file. A static initializer loads a required locale bundle, exiting the program when it is
 * missing, then an optional bundle and the user file from the home directory. get searches a
 * cache, the user file, the optional bundle and the required bundle in that order, and every hit
 * is cached. updateUserProperties and removeUserProperty rewrite the user file line by line
 * through a temporary file, and any file failure clears _user_file, which turns later writes into
 * no-ops.
 */
package com.gardaria.jloox.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class to handle internationalized application strings.
 *
 * The class implements a utility for simple access to text and icons needed by the application.
 *
 * To localize the application, translate the resources.properties file to another language
 * and assure that class loader can load it.
 */
final class Resources implements Constants {

    /**
     *	<code>GEOMETRY_STR</code> property.
     */
    public static final String GEOMETRY_STR = "geometry";

    /**
     * _resources is always set once initialization finishes, or the program has exited; _optional
     * and _user may be null, and _get treats a null bundle as having no keys.
     */
    private static ResourceBundle _resources, _optional, _user;
    /**
     * Target of rewrites; null when it cannot be written, which disables every later update.
     */
    private static File _user_file;
    /**
     * Key-to-value cache shared by all lookups and updated on writes, so a value set through
     * updateUserProperties is returned by get even though the user bundle is not reloaded.
     */
    private static Hashtable _hash = new Hashtable();

    /**
     * Class loader.
     */
    private static ClassLoader _loader = Resources.class.getClassLoader();

    /**
     * Static initializer.
     */
    static {
        // Slashes become dots to form a bundle base name, so the lookup is for the Resources
        // bundle in the resources subpackage, resolved for the default locale.
        String path = BASE_PACKAGE.replace('/', '.');
        String bundle = path + ".resources.Resources";

        // Try to load internationalized properties
        Locale loc = Locale.getDefault();
        try {
            _resources = ResourceBundle.getBundle(bundle, loc);
        } catch (MissingResourceException mre) {
            System.err.println(bundle + ".properties not found");
            System.exit(1);
        }
        try {
            _optional = ResourceBundle.getBundle("JLooxMaker", loc);
        } catch (MissingResourceException mre) {
            _optional = null; // don't care
        }

        // Open user file for input
        try {
            // A missing or unreadable file leaves _user null but keeps _user_file, so the file can
            // still be created on the first update; an existing read-only file is dropped as a
            // write target.
            _user_file = new File(System.getProperty("user.home") + File.separator + ".JLooxMaker");
            try (FileInputStream in = new FileInputStream(_user_file)) {
                _user = new PropertyResourceBundle(in);
            } catch (Exception e) {
                _user = null;
            }
            if (_user_file.exists() && !_user_file.canWrite()) {
                _user_file = null; // can't rewrite - no need to remember value
            }
        } catch (Exception e) {
            _user = null;
            _user_file = null; // not permitted
        }

        // Set Version as System property
        try {
            // Setting a system property may throw SecurityException when a security manager
            // forbids it; that case is ignored.
            System.setProperty("jlooxmaker.version", "2.0.1");
        } catch (SecurityException se) {
            // don't care
        }
    }

    /**
     * Private Resources constructor.
     */
    private Resources() {
    }

    /**
     * Gets the value of a key.
     *
     * @param key Key to value.
     * @return String with key value. Primary search is in user properties, secundary in
     *         optional properties, and then in resources properties.
     */
    public static String get(String key) {
        // Try cache
        String result = (String) _hash.get(key);
        if (result != null) {
            return result; // in cache
        }

        // Look in user properties
        result = _get(key, _user);
        if (result != null) {
            return result;
        }

        // Look in optional properties
        result = _get(key, _optional);
        if (result != null) {
            return result;
        }

        // Look in Internal resources
        return _get(key, _resources);
    }

    /**
     * Gets the value of a key.
     *
     * @param key Key to value.
     * @param defstring The default value.
     * @return String with key value. Primary search is in user properties, secundary in
     *         optional properties, and then in resources properties.
     */
    public static String get(String key, String defstring) {
        // defstring is used only when none of the three sources holds the key.
        String rc = get(key);
        if (rc == null) {
            return defstring;
        }
        return rc;
    }

    /**
     * Look for a key value in a specific Resource Bundle.
     *
     * @param key Key to find the value in Bundle.
     * @return String with key value
     */
    private static String _get(String key, ResourceBundle rb) {
        if (rb == null) {
            return null;
        }
        try {
            // Whichever bundle answers first is cached, so later lookups of the key skip the
            // bundle search entirely.
            String rc = rb.getString(key);
            if (rc != null) {
                _hash.put(key, rc);
            }
            return rc;
        } catch (MissingResourceException me) {
            // This is ok, gets us up one level
            return null;
        }
    }

    /**
     * Utility routine to open the user properties file.
     */
    private static BufferedReader _getBufferedReader() {
        if (_user_file == null) {
            return null;
        }
        // A missing file is created empty so the rewrite has something to read; failing to create
        // it disables user writes.
        if (!_user_file.exists()) {
            try {
                _user_file.createNewFile();
            } catch (Exception e) {
                _user_file = null;
                return null;
            }
        }
        try {
            return new BufferedReader(new FileReader(_user_file));
        } catch (Exception e) {
            System.err.println("exception: " + e);
            _user_file = null;
        }
        return null;
    }

    /**
     * Load the image corresponding to a resource indicating its relative path.
     *
     * @param resource The resource path.
     */
    public static Icon getIcon(String resource) {
        try {
            // Any exception while building the icon is reported and turns into a null result.
            return new ImageIcon(getURL(resource));
        } catch (Exception e) {
            System.err.println("resource not found: (" + resource + ")");
        }
        return null;
    }

    /**
     * Load the image corresponding to a resource indicating its relative path.
     *
     * @param key The key of the resource path.
     */
    public static Icon getIconByKey(String key) {
        String resource = get(key);
        if (resource != null) {
            return getIcon(resource);
        }
        return null;
    }

    /**
     * Returns the resource URL associated with the provided name.
     *
     * @param name The name of the resource
     */
    public static URL getURL(String name) {
        if (name == null) {
            return null;
        }
        try {
            // Names resolve through this class's loader, or through the system loader when that
            // loader is null.
            if (_loader != null) {
                return _loader.getResource(name);
            } else {
                return ClassLoader.getSystemResource(name);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Utility routine to produce message with format.
     *
     * @param key Key to value.
     * @param value Rate to be applied in Format
     * @return String Formated message
     */
    public static String getMessage(String key, float value) {
        // The number is formatted as a percentage in the default locale and substituted for the
        // first placeholder; in an English locale 0.25 becomes 25%.
        return MessageFormat.format(get(key), NumberFormat.getPercentInstance().format(value));
    }

    /**
     * Sets listed  bounds (taken from the GEOMETRY_STR Property) to the Component.
     *
     * @param to_limit Component to limit
     */
    public static void setBounds(Component to_limit) {
        String str = get(GEOMETRY_STR);
        if (str != null) {
            try {
                // Geometry is space-separated integers x y width height, so "10 20 300 200" places
                // the component at 10,20 with size 300 by 200; extra tokens or non-numbers throw
                // and fall back to centering.
                StringTokenizer st = new StringTokenizer(str, " ");
                int[] intdata = new int[4];
                int i = 0;
                while (st.hasMoreTokens()) {
                    intdata[i++] = Integer.parseInt(st.nextToken());
                }
                to_limit.setLocation(intdata[0], intdata[1]);
                to_limit.setSize(intdata[2], intdata[3]);
                return;
            } catch (Exception e) {
                System.err.println("bad geometry entry: " + str);
                // fall through
            }
        }

        // Center component
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = to_limit.getPreferredSize();
        to_limit.setLocation((screenSize.width / 2) - (size.width / 2), (screenSize.height / 2) - (size.height / 2));
    }

    /**
     * Removes a key from the user properties file.
     *
     * @param key 	Key to value.
     */
    public static void removeUserProperty(String key) {
        BufferedReader br = _getBufferedReader();
        if (br == null) {
            return;
        }
        // Dropping the cached value makes the next get search the bundles again; the user bundle is
        // read again below from the rewritten file, so it no longer holds the key.
        _hash.remove(key);
        Vector vstr = new Vector();

        String str = null;
        try {
            // Matching is a plain prefix on key=, so every line for the key is removed and other
            // lines keep their order.
            String keystr = key + "=";
            while ((str = br.readLine()) != null) {
                // copy
                if (!str.startsWith(keystr)) {
                    vstr.addElement(str);
                }
            }
        } catch (Exception e) {
            System.err.println("ex: " + e);
            _user_file = null;
            return;
        } finally {
            try {
                br.close();
            } catch (Exception e) {
            }
        }
        _writeBuffer(vstr);
        try (FileInputStream in = new FileInputStream(_user_file)) {
            _user = new PropertyResourceBundle(in);
        } catch (Exception e) {
        }
    }

    /**
     * Affects a value in the user properties file.
     *
     * @param key 	Key to be affected.
     * @param value 	New value assigned to the key.
     */
    public static void updateUserProperties(String key, String value) {
        // A value equal to the cached one is not written again; the cache is updated before the
        // file, so get sees the new value even when the file cannot be rewritten.
        if (value.equals(_hash.get(key))) {
            return;
        }
        _hash.remove(key);
        _hash.put(key, value);

        BufferedReader br = _getBufferedReader();
        if (br == null) {
            return;
        }

        Vector vstr = new Vector();
        String str = null;
        String newstr = key + "=" + value;
        String keystr = key + "=";
        boolean first = true;
        try {
            // The first key= line is replaced in place, later duplicates are dropped and the entry
            // is appended when absent; lines a=1, b=2, a=3 updated with a=5 become a=5, b=2.
            while ((str = br.readLine()) != null) {
                // copy
                if (str.startsWith(keystr)) {
                    // don't copy - put out current value
                    if (first) {
                        first = false;
                        vstr.addElement(newstr);
                    }
                } else {
                    vstr.addElement(str);
                }
            }
            if (first) {
                vstr.addElement(newstr);
            }
        } catch (Exception e) {
            System.err.println("ex: " + e);
            _user_file = null;
            return;
        } finally {
            try {
                br.close();
            } catch (Exception e) {
            }
        }
        _writeBuffer(vstr);
    }

    /**
     * Utility routine to write the user properties to the file.
     *
     * @param vstr Lines to write.
     */
    private static void _writeBuffer(Vector vstr) {
        File tmpfile = null;
        BufferedWriter bw;
        try {
            // The temporary file is made beside the user file so the final rename stays in the
            // same directory.
            tmpfile = File.createTempFile("JLooxMaker", "tmp", _user_file.getParentFile());
            bw = new BufferedWriter(new FileWriter(tmpfile));
        } catch (Exception e) {
            System.err.println("exception: " + e);
            _user_file = null;
            if (tmpfile != null) {
                tmpfile.delete();
            }
            return;
        }

        int len = vstr.size();
        try {
            for (int i = 0; i < len; i++) {
                String vstmp = (String) vstr.elementAt(i);
                bw.write(vstmp, 0, vstmp.length());
                bw.newLine();
            }
        } catch (Exception e) {
            // an incomplete temporary file must not replace the user file
            _user_file = null;
        } finally {
            try {
                bw.flush();
                bw.close();
            } catch (Exception e) {
                _user_file = null;
            }
        }

        // Copy temp file over user properties file
        try {
            // The temporary file replaces the user file in one step, so when that fails (or a write
            // failed above) the old file is kept as it was and the temporary file is removed.
            Files.move(tmpfile.toPath(), _user_file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            tmpfile.delete();
            _user_file = null;
        }
    }
}
