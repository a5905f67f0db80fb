/*
 * Opens a help dialog that shows an HTML page in a read-only editor pane. The dialog is built on
 * the first call and only shown again on later calls. The page is chosen for the default locale's
 * language with fallbacks, a wait cursor on the graph's first view covers the loading, and links
 * inside the pane are followed in place.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

final class HelpDialogAction extends AbstractDialogAction
    implements Constants
{
    private static final String ACTION          = "help-dialog";
    private static final String DIALOG_TITLE    = "help-dialogTitle";
    private static final String HELP_PACKAGE    = "com/gardaria/jloox/editor/help";

    public HelpDialogAction (LxAbstractGraph graph)
    {
        // Uses the name "help-dialog" and the help image; the two BLANK arguments and the final
        // flag go to AbstractDialogAction.
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/help.gif", true);
        _graph = graph;
    }

    /**
     * The build block runs only while _dialog is null; _createDialog gets either the scroll pane
     * or an error text from a failed page load.
     */
    public void processAction (ActionEvent e)
    {
        if (_dialog == null)
        {
            String errorMessage = null;
            JComponent comp = null;
            Component parent = _graph.getView(0);
            Cursor cursor = parent.getCursor();
            // The old cursor is saved so it can be put back once the dialog is built, even when
            // the page failed to load.
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try
            {
                // For an English locale the first lookup is index_en.html, then index.html, then
                // index.htm.
                URL url = Resources.getURL(HELP_PACKAGE  +
                    "/index_" + Locale.getDefault().getLanguage() + ".html");
                if (url == null)
                {
                    url = Resources.getURL(HELP_PACKAGE + "/index.html");
                    if (url == null)
                    {
                        url = Resources.getURL(HELP_PACKAGE + "/index.htm");
                    }
                }
                final JEditorPane ep = new JEditorPane();
                ep.setEditable(false);
                // When no help file is found, the pane shows a plain-text notice instead.
                if (url == null)
                {
                    ep.setContentType("text/plain");
                    ep.setText("Can not find help file");
                }
                else
                {
                    ep.setContentType("text/html");
                    ep.setPage(url);
                }

                // set hyperlink
                ep.addHyperlinkListener(new HyperlinkListener()
                {
                    public void hyperlinkUpdate(HyperlinkEvent e)
                    {
                        if (e.getEventType() ==
                            HyperlinkEvent.EventType.ACTIVATED)
                        {
                            JEditorPane pane = (JEditorPane)e.getSource();
                            // Frame link events are handed to the HTML document, which loads the
                            // target into its frame rather than replacing the whole pane.
                            if (e instanceof HTMLFrameHyperlinkEvent)
                            {
                                HTMLFrameHyperlinkEvent evt =
                                    (HTMLFrameHyperlinkEvent)e;
                                HTMLDocument doc =
                                    (HTMLDocument)pane.getDocument();
                                doc.processHTMLFrameHyperlinkEvent(evt);
                            }
                            else
                            {
                                try
                                {
                                    // Loading the page may take time, so the wait cursor shows
                                    // until the finally block restores the default.
                                    pane.setCursor(
                                        Cursor.getPredefinedCursor(
                                        Cursor.WAIT_CURSOR));
                                    pane.setPage(e.getURL());
                                }
                                catch (IOException ioe)
                                {
                                    // A failed link replaces the content with the exception text
                                    // as plain text, so the pane stays usable.
                                    pane.setContentType("text/plain");
                                    pane.setText("IOException: " + ioe);
                                }
                                finally
                                {
                                    pane.setCursor(Cursor.getPredefinedCursor(
                                        Cursor.DEFAULT_CURSOR));
                                }
                            }
                        }
                    }
                });
                comp = new JScrollPane(ep);
                comp.setPreferredSize(new Dimension(400, 400));
            }
            catch (MalformedURLException e1)
            {
                // Either exception leaves comp null and passes its text to _createDialog as the
                // error message.
                errorMessage = "Malformed URL: " + e1;
            }
            catch (IOException e2)
            {
                errorMessage = "IOException: " + e2;
            }
            _createDialog(_graph, Resources.get(DIALOG_TITLE), comp,
                errorMessage, CLOSE_BUTTON);
            parent.setCursor(cursor);
        }
        _dialog.show();
        // Focus goes to the dialog's button each time the dialog is shown.
        _focusButton.requestFocus();
    }
}
