/*
 * Runs the JLooxMaker editor inside an applet. The constructor exits the VM when the java.version
 * string sorts before "1.2". init sets the default locale from the "Locale" parameter, adds the
 * editor and its menu bar, attaches an attributes panel dialog when an enclosing Frame exists, and
 * schedules loading of the file named by the "File" parameter.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAttributesPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.Timer;

final
public class JLooxMakerApplet extends JApplet
{
    public JLooxMakerApplet()
    {
        String version = System.getProperty("java.version");

        // Compares strings rather than numbers: "1.1.8" sorts before "1.2" because '1' < '2' at
        // the third character.
        if(version.compareTo("1.2") < 0)
        {
            System.err.println(
                "!!!WARNING: JLooxMaker must be run with a 1.2 or higher version VM!!!");
            System.exit(0);
        }
    }

    public String getAppletInfo()
    {
        return Resources.get("about-dialogMessage");
    }

    public String[][] getParameterInfo()
    {
        return new String[][]
        {
            {"locale",
                 "fr, it, es, dk, en, francais, italiano, espanol, deutsch, english",
                 "applet locale"},
            {"file", "URL", "initial data file"}
        };
    }

    public void init()
    {
        try
        {
            // Any exception while reading or parsing the parameter is ignored, and the editor
            // starts with the current default locale.
            String localeName = getParameter("Locale");
            Locale locale = JLooxMaker.parseLocale(localeName);

            if(locale != null)
                Locale.setDefault(locale);
            else
                System.err.println("unknown locale: " + localeName);
        }
        catch(Exception exc)
        {
        }

        final JLooxMaker editor = new JLooxMaker();

        getContentPane().add(editor, BorderLayout.CENTER);

        JMenuBar menuBar = editor.getMenuBar();

        if(menuBar != null) getContentPane().add(menuBar, BorderLayout.NORTH);

        // Walks up the containers to the first Frame to own the attributes dialog; without one no
        // attributes panel is set.
        for(Component c = getParent(); c != null; c = c.getParent())
        {
            if(c instanceof Frame)
            {
                LxAttributesPanel panel = new LxAttributesPanel();

                LxAttributesPanel.createDialog(c,
                                                  null,
                                                  panel);

                editor.getGraph().setAttributesPanel(panel);

                break;
            }
        }

        final String filename = getParameter("File");

        if(filename != null)
        {
            // A 50 ms timer runs the load on the event dispatch thread after init has returned;
            // the listener stops the timer on its first firing, so the load runs once.
            Timer timer =
                new Timer(
                    50,
                    new ActionListener()
                    {
                        public void actionPerformed(ActionEvent evt)
                        {
                            Timer timer = (Timer)evt.getSource();
                            timer.stop();

                            editor.load(filename);
                        }
                    });

            timer.start();
        }
    }
}
