package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

final class OpenLastAction extends NewAction implements Constants
{
    // files database
    static private final Stack     FILES   = new Stack();     // File entries
    static private final Hashtable ACTIONS = new Hashtable(); // instances of each window, by index
    static private final int MAX_FILES = 6;

    // string constants
    static private final String ACTION = "open-last-file";
    static private final String RECENT_LABEL = ACTION + "EmptyLabel";

    // the currently opened file 
    static private URL _current_file = null;

    // our own file entry
    private URL    _file   = null;
    
    static 
    {
        String s;
        Stack in = new Stack(); // stack all values from properties file

        // get all items from property file
        for (int i=0; i<MAX_FILES; i++) 
	{
            // first try with Resources
            s = Resources.get(ACTION+Integer.toString(i) + "Label");
            if (s != null)
	    {
                try 
		{
                    in.push(new URL(s));
                } 
		catch (Exception e) 
		{
                    try 
		    {
                        in.push(new URL("file:" + s));
                    } 
		    catch (Exception ee) 
		    {
                        in.push(null);
                    }
                }
            }   
        }

        // pop them to register correctly
        while (!in.isEmpty()) 
	{
            _registerFile((URL)in.pop());  
        }

        // to initialize the 1st action
        _registerFile(null);
    }

    public OpenLastAction(LxAbstractGraph graph, 
			  int index, JLooxMaker jlm)
    {
	super(graph, jlm, 
	      ACTION+Integer.toString(index), "null", BLANK, BLANK, 
	      false, "new-graphMessage", false);
	if (!ACTIONS.containsKey(Integer.toString(index)))
	    ACTIONS.put(Integer.toString(index), new Vector());
	((Vector)ACTIONS.get(Integer.toString(index))).addElement(this);
	int pos = FILES.size() - index;
	if ((pos >= 0) && (pos < FILES.size())) 
	{
	    _setFile((URL)FILES.elementAt(pos));
	}
	if (index >= MAX_FILES)
	    System.err.println("increase OpenLastAction.MAX_FILES");
    }
    
    public void processAction(ActionEvent evt)
    {
        URL theURL = _file;

	super.processAction(evt);
	if (_graph.isModified()) return;

	// load file
	_openFile(theURL);
    }
    
    // hack to make sure we get correct label
    public void setOriginalLabel(String l)
    {
	String s = l;
        if (l.equals("null")) 
	{
            s = Resources.get(OpenLastAction.RECENT_LABEL);
        }
        else 
	{
            try {
                URL url = new URL(l);
                if (url.getProtocol().equals("file")) s = url.getFile();
                else s = url.toString();
            } catch (Exception e) {}
        }

        super.setOriginalLabel(s);
    }
    
    // Fix for Windows absolutes paths, just to replace '\' by '/'...
    static private String _getSafePath(URL f) {
        return f.toString().replace('\\', '/');
    }
    
    // register a file (URL), and make sure this is not registered yet. 
    // if @file is null, pop the top of stack.
    static void _registerFile(URL file)
    {
        // already at top of stack ?
       if (file == _current_file) return;
       if (file != null && _current_file != null && file.sameFile(_current_file)) return;
       int removed=0;
	   
       // if we can, set first item to the current file
       if (file != null) Resources.updateUserProperties(ACTION + "0Label", 
							_getSafePath(file));
       else Resources.removeUserProperty(ACTION + "0Label");

       URL previous = _current_file;      
       _current_file = file;
       
       // eventually pop and remove the file...
       int i;
       
       // remove the file even if it is not the top of stack !
       i = FILES.size();
       for (int j=0; j<i; j++) 
       {
           URL theURL = (URL)FILES.elementAt(j);
	       if (theURL != null && _current_file != null && 
               theURL.sameFile(_current_file)) 
	       {
	           FILES.removeElement(theURL);
		   removed = 1;
		   i--;
		   break;
	   }
       }	
           
       // avoid duplicates, use the fact that we know that "file" is already in
       // property file if no changes were made above (i was changed!)
       URL urlToSave = i > 0 ? (URL)FILES.elementAt(i-1) : null;
       
       // add the previous file (don't forget to remove one name...)
       if (previous != null) 
       {
	   if (urlToSave != null && previous.sameFile(urlToSave)) return;
	   FILES.push(previous);
	   i++;
           if (i>MAX_FILES) 
	   {
               FILES.removeElementAt(0);  // keep size
               i--;                      // number of items has not changed
           }
       }

       // the test above is important: here, the number of files is 
       // different but the property file is already up to date !
       else if (removed == 0) return;

       // reset all actions (the same number than preference). 
       for (int j=0; j<MAX_FILES; j++) 
       {
           Vector theOpenLastActions = (Vector)
               ACTIONS.get(Integer.toString(j));
	   for (int n = 0; theOpenLastActions != null && n < theOpenLastActions.size(); n++)
	   {
	       URL u = null;
	       int k = i - j;
	       if (i > k && k >= 0) u = (URL)FILES.elementAt(k);
	       ((OpenLastAction)theOpenLastActions.elementAt(n))._setFile(u);
	   }
       }
    }
    
    private void _setFile(URL file)
    {
	_file = file;
	
	if (file != null)
	{
           String s = _getSafePath(file);
           setEnabled(true);
           
           try 
	   {
               new URL(s);
               setOriginalLabel(s);
               Resources.updateUserProperties(getActionName() + "Label", s);
           }
           catch (Exception e)
	   {
               setEnabled(false);
               setLabel(Resources.get(OpenLastAction.RECENT_LABEL));
               Resources.removeUserProperty(getActionName() + "Label");
           }
	}
	else
	{
	    setEnabled(false);
	    setLabel(Resources.get(OpenLastAction.RECENT_LABEL));
	    Resources.removeUserProperty(getActionName() + "Label");
	}
    }
}

// eof
