package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

final class OpenURLAction extends NewAction implements Constants
{
    private static final String ACTION = "open-url-graph";

    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String PROMPT_MSG = ACTION + "Message";
    private static final String URL_ERR = ACTION + "URLError";
    private static final String ERROR_TITLE = ACTION + "ErrorTitle";

    /**
     * Holds the last text entered, even if it was invalid, and fills the prompt with it next time.
     */
    private String             _lastURL = null;

    public OpenURLAction(LxAbstractGraph graph, JLooxMaker jlm)
    {
	super(graph, jlm, ACTION,
	      BLANK, BLANK,
	      "com/gardaria/jloox/editor/images/open_url.gif", true,
	      "new-graphMessage", false);
    }

    public void processAction(ActionEvent evt)
    {
	URL url = null;
	boolean url_err = false;

	if (!getUserSaveOpinion(evt)) return;

	// Ask for file name
	Frame frame = Util.getFrame(_graph);
	ImageIcon open_url_icon = new ImageIcon
	    (Resources.
	     getURL("com/gardaria/jloox/editor/images/open_url_icon.gif"));
	String filename = (String)DialogFrame.
	    showInputDialog(frame,
			    Resources.get(PROMPT_MSG), 
			    Resources.get(DIALOG_TITLE), 
			    JOptionPane.INFORMATION_MESSAGE, 
			    open_url_icon,
			    null,
			    _lastURL);
	// A null result means the user cancelled the prompt.
	if (filename == null) return;

	// Check validity of the cheap way !
	_lastURL = filename;
	if (filename.indexOf('.') == -1 || 
	    filename.indexOf('/') == -1 ||
	    filename.equals(""))
	{
	    url_err = true;
	}

	// Add "http://" if it is missing
	if (!filename.startsWith("http://") && 
	    !filename.startsWith("ftp://") &&
	    !filename.startsWith("file:/")) 
	{
	    filename = "http://" + filename;
	}

	// Check validity of the expensive way !
	try 
	{
	    url = new URL(filename);
	    if (url.getFile() == null || url.getHost() == null)
	    {
		url_err = true;
	    }
	} 
	catch (Exception e) 
	{
	    url_err = true;
	}

	// A malformed URL leaves url null, so the message has no ": url" suffix.
	if (url_err || url == null) 
	{
	    DialogFrame.
		showConfirmDialog(frame, 
			   Resources.get(URL_ERR) + 
			   (url != null ? (": "+url.toString()) : ""),
			   Resources.get(ERROR_TITLE),
			   JOptionPane.DEFAULT_OPTION, 
			   JOptionPane.ERROR_MESSAGE);
	    return;
	}

	if (url != null) 
	{
	  // The graph is reset only after the URL has passed both checks.
	  doNewGraph();
	  _openFile(url);
	}
    } // processAction

} // class OpenURLAction

// eof
