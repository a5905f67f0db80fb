/*
 * Does a browser's part for the editor's applet: answers the applet parameters "locale" and
 * "file" (names without case, as a browser does), loads the applet class by name, puts it in a
 * frame, then runs init and start.
 *
 * Run, after the build: java -cp target/jlooxmaker.jar examples/AppletHost.java [locale=en] [file=drawing.jlx]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {
    private final Map<String, String> _parameters = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            host._parameters.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
        }
        Applet applet = (Applet) Class.forName("com.gardaria.jloox.editor.JLooxMakerApplet")
            .getDeclaredConstructor().newInstance();
        applet.setStub(host);
        JFrame frame = new JFrame("JLooxMakerApplet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.setSize(900, 700);
        frame.setVisible(true);
    }

    public String getParameter(String name) {
        return _parameters.get(name.toLowerCase());
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            return new File(".").toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
