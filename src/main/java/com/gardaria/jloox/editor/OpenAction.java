/*
 * Lets the user pick a file and loads it into the graph, choosing a loader from the file name's
 * extension. processAction asks whether to go on, shows a reused file chooser, resets the graph
 * with doNewGraph and calls _openFile while the undo listener is detached. _loadFile adds a
 * compiled LxComponent class found next to the file, converts DXF or SVG drawings, or hands any
 * other extension to _loadInputStream. _loadInputStream reads through graph.read while a
 * background thread updates a progress bar, then sizes every view to the loaded content. Failures
 * are reported in error dialogs, and _loadFile then returns false.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxDXFReader;
import com.gardaria.jloox.LxGraph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.RectangularShape;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.event.UndoableEditListener;

import org.csiro.svg.viewer.SVG2JLX;

final class OpenAction extends NewAction implements Constants
{
    /**
     * Action name, also the prefix of the resource keys below; for example, the error text is
     * looked up under "open-graphOpenError".
     */
    private static final String ACTION = "open-graph";
    private static final String OPEN_ERR = ACTION + "OpenError";
    private static final String PROGRESS_TITLE = ACTION + "ProgressTitle";

    /**
     * Created on the first open and then kept, so later opens reuse the same chooser and its
     * current directory.
     */
    private JFileChooser       _dialog     = null;
    /**
     * May be null, in which case the detach and reattach around loading are skipped.
     */
    private final UndoableEditListener _undo_lstnr;

    public OpenAction(LxAbstractGraph graph, 
		      UndoableEditListener undo_lstnr,
		      JLooxMaker jlm)
    {
	super(graph, jlm, ACTION, BLANK, BLANK, 
	      "com/gardaria/jloox/editor/images/open.gif", true, 
	      "new-graphMessage", false);
	_undo_lstnr = undo_lstnr;
    }

    public void processAction(ActionEvent evt)
    {
	// Returns before any dialog is shown when getUserSaveOpinion answers false.
	if (!getUserSaveOpinion(evt)) return;

	// show dialog
	if (_dialog == null)
	    _dialog = new FileDialog();

	// preselect the current file, if there is one
	if (_jlm.getCurrentFileName() != null)
	{
	    // Everything up to and including the first ':' is dropped, so "file:/tmp/a.jlx" becomes
	    // "/tmp/a.jlx".
	    File f = new File (_jlm.getCurrentFileName()
			       .substring(_jlm.getCurrentFileName()
					  .indexOf(':')+1));
	    // JFileChooser uses the parent directory when it is given a plain file, so the chooser
	    // opens in the folder of the current file.
	    _dialog.setCurrentDirectory(f);
	    _dialog.setSelectedFile(f);
	}

	LxAbstractView view0 = _graph.getView(0);
	Frame frame = Util.getFrame(_graph);
	// A cancelled dialog returns before doNewGraph, so the current graph is left as it is.
	if (_dialog.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return;	

	// Reset everything before loading a new file
	doNewGraph();

	// don't forget to remove undo listener during file opening !
	try
	{
	    // While detached, the listener receives no undoable edits from the graph during loading;
	    // the finally block reattaches it.
	    if (_undo_lstnr != null) _graph.removeUndoableEditListener(_undo_lstnr);
	    File f = _dialog.getSelectedFile();
	    URL url = f.toURL();
	    _openFile(url);
	}
	catch (Exception e)
	{
	    // Any exception from _openFile ends here in one generic error dialog; the graph has
	    // already been reset by doNewGraph.
	    DialogFrame.showConfirmDialog(frame, Resources.get(OPEN_ERR), Resources.get("save-as-graphErrorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
	    return;
	}
	finally
	{
	    // Runs on success and also after the return in the catch block, so the listener is always
	    // restored.
	    if (_undo_lstnr != null) _graph.addUndoableEditListener(_undo_lstnr);
	}
    }

    /**
     * Load a single class from a class file below a base directory.
     * @param       fichier Base path for the class file search.  
     * @param       classFile Name of the class we want to load.
     * @return      The loaded class if it is an LxComponent, null otherwise.
     */
    public static Class loadClass(String fichier, String classFile)
    {
	try {

            // Resolves a binary name against the base directory, so "a.b.C" is read from
            // base/a/b/C.class. It returns null and prints the error when the file cannot be read
            // or defined.
            final class MyClassLoader extends ClassLoader {
        
        	final String _base;   // base path.
        	public MyClassLoader(String base) { _base = base; }
                public Class findClass(String name) 
                {
                    FileInputStream fs;
		    try 
		    {
			fs = new FileInputStream(_base+File.separator+
						 name.replace('.', 
							      File.separatorChar)
						 +".class");
			int size = fs.available();
			byte[] b = new byte[size];
			fs.read(b);
			fs.close(); 
			// Passing null as the name makes defineClass take the class name from the bytes
			// themselves.
			return defineClass(null,b,0,b.length);
		    } 
		    catch (Exception e) 
		    {
			System.err.println("Find class error: "+e);
			return null;
		    }
	        }
	    }

            ClassLoader l = new MyClassLoader(fichier);
    
            // ClassLoader.loadClass asks the parent loader first, so findClass runs only for names
            // the application's own loader cannot find.
            Class cl = l.loadClass(classFile);
	    // If findClass returned null, isAssignableFrom throws NullPointerException, and the catch
	    // below turns that into a null result.
	    if (LxComponent.class.isAssignableFrom(cl))
	    {
		return cl;
	    };
	} 
	catch (Exception e) 
	{
	    System.err.println("exception: "+e);
	}

	return null; 
    }

  /** 
   * Read a URL file and load it into graph.
   * @param  url          The URL to load.
   * @param  graph        The layer to read to.
   * @param  first_load   Set it to true if this is a ``root file''.
   * @pre    url   != null
   * @pre    graph != null
   */
  static boolean
      _loadFile(URL url, LxAbstractGraph graph, boolean first_load)
  {
      // view0 is used by the class, DXF and SVG branches.
      LxAbstractView view0 = graph.getView(0);
      Frame frame = Util.getFrame(graph);
      File file = new File(url.getFile());
      String filename = file.getPath();

      // Branches are tested in order. ".class" and ".svg" (in any case) are matched, but only
      // ".dxf" or ".DXF" count as DXF, so "plan.Dxf" falls through to the generic stream reader
      // with the extension "DXF".
      if (filename.endsWith(".class")) 
      {
	  if (!file.canRead()) 
	  {
	      DialogFrame.
		  showConfirmDialog(frame, 
			     Resources.get(OPEN_ERR),
			     Resources.get("save-as-graphErrorTitle"),
			     JOptionPane.DEFAULT_OPTION, 
			     JOptionPane.ERROR_MESSAGE);
	      return false;
	  } 
	  else 
	  {
	      // The class name is the file name up to its first dot, so "Foo.class" loads class "Foo"
	      // from the file's parent directory.
	      Class cl = 
		  loadClass(file.getParent(), 
			    file.getName().substring(0, 
				     file.getName().indexOf('.')));
	      // A null class still yields true, with nothing added to the graph.
	      if (cl != null) 
	      {
		  try 
		  {
		      // newInstance needs an accessible no-argument constructor; if it fails, false is
		      // returned without showing a dialog.
		      LxComponent co = (LxComponent)(cl.newInstance()) ;
		      view0.getGraph().add(co);
		  } catch (Exception e) 
		  {
		      return false;
		  }
	      }
	      return true;
	  }
      }
      else if (filename.endsWith(".dxf") || filename.endsWith(".DXF")) 
      {
          // The graph is detached from the view while it is cleared and refilled. Every exit from
          // this branch reattaches it.
          view0.setGraph(null);
          graph.removeAll();
          graph.setEncoding(Lx.getDefaultEncoding());

          LxDXFReader reader = new LxDXFReader((LxGraph)graph);

          // Converted coordinates are fitted into a 0..1000 box in x and y, with z fixed at 0.
          reader.setScreenMin(0f, 0f, 0f);
          reader.setScreenMax(1000f, 1000f, 0f);
          reader.setKeepAspectRatio(true);
          reader.setResetToOrigin(true);

          if (!file.canRead()) 
	  {
              DialogFrame.showConfirmDialog(frame, 
				     Resources.get(OPEN_ERR),
                                     Resources.get("save-as-graphErrorTitle"),
                                     JOptionPane.DEFAULT_OPTION,
                                     JOptionPane.ERROR_MESSAGE);
              view0.setGraph(graph);
              return false;
          } 
	  else 
	  {
              boolean loaded = false;
              try 
	      {
                  reader.open(filename);
                  // If the frame is not a JFrame, the cast throws; the catch below swallows this
                  // and loaded stays false.
                  if (reader.convert((JFrame)frame)) 
		  {
                      JComponent comp = view0;
                      // Pins the view's preferred size to its current on-screen size before the
                      // graph is reattached and fitted.
                      comp.setPreferredSize(comp.getSize());
                      view0.setGraph(graph);
                      view0.fitToGraph(100, 100);
                      view0.setLayers(reader.registerLayers());
                      loaded = true;
                  }
              } catch (Exception e) {}
              finally { reader.close(); }
              view0.setGraph(graph);
              // Exceptions from open or convert were swallowed above, so this dialog is the only
              // report of a failed DXF load.
              if (!loaded)
                  DialogFrame.showConfirmDialog(frame, Resources.get(OPEN_ERR), Resources.get("save-as-graphErrorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
              return loaded;
          }
      }
      else if (filename.toLowerCase().endsWith(".svg"))
      {
          // As in the DXF branch, the graph is detached and cleared first, and it is reattached on
          // every exit.
          view0.setGraph(null);
          graph.removeAll();
          graph.setEncoding(Lx.getDefaultEncoding());

          if (!file.canRead()) 
	  {
              DialogFrame.showConfirmDialog(frame, 
				     Resources.get(OPEN_ERR),
                                     Resources.get("save-as-graphErrorTitle"),
                                     JOptionPane.DEFAULT_OPTION,
                                     JOptionPane.ERROR_MESSAGE);
              view0.setGraph(graph);
              return false;
          } 
	  else 
	  {
              boolean loaded = false;
              DialogFrame dg = null;
              try 
	      {
                  dg = new DialogFrame(frame, "Read SVG document", false);
                  JPanel panel = new JPanel();
                  panel.setLayout(new BorderLayout());
                  dg.getContentPane().add(panel);
                  JLabel label = new JLabel("Parsing SVG document...please wait");
                  panel.add(label, BorderLayout.CENTER);
		  dg.pack();
                  dg.center();
                  dg.show();

                  SVG2JLX svg = new SVG2JLX(graph);
		  // Paints the dialog directly instead of waiting for a queued repaint, so its text shows
		  // before the blocking parse.
		  dg.getDialog().paint(dg.getDialog().getGraphics());
		  if (svg.parse(file.getPath()))
                  {
                      label.setText("Creating JLOOX components...please wait");
		      JProgressBar pb = new JProgressBar();
                      panel.add(pb, BorderLayout.SOUTH);
		      dg.pack();
		      dg.getDialog().paint(dg.getDialog().getGraphics());
                      svg.build(pb);
                      dg.setVisible(false);
                      dg.dispose();
                      svg = null;
                      dg = null;
                      loaded = true;
                  } 
		  else 
		  {
                      // On a parse failure, the parser's message replaces the label and the dialog
                      // is left open; loaded stays false and no error dialog follows.
                      label.setText(svg.getErrorMessage());
                      dg.getDialog().paint(dg.getDialog().getGraphics());
                  }
              } catch (Exception e) {
                  // dg is still set only if the exception came before the success path cleared it.
                  if (dg != null) dg.dispose();
                  DialogFrame.showConfirmDialog(frame, Resources.get(OPEN_ERR), Resources.get("save-as-graphErrorTitle"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
              }
              view0.setGraph(graph);
              return loaded;
          }
      }
      else if (file.getName().lastIndexOf('.') != -1) 
      {
	  // Reached by any other name that contains a dot. The URL's own stream is tried first; if
	  // that fails, the file is opened directly when it is readable.
	  InputStream url_in = null;
	  try 
	  {
              url_in = url.openStream();
	  } 
	  catch (Exception e) 
	  {
	      if (!file.canRead()) 
	      {
		  DialogFrame.
		      showConfirmDialog(frame, 
			     Resources.get(OPEN_ERR),
			     Resources.get("save-as-graphErrorTitle"),
			     JOptionPane.DEFAULT_OPTION, 
			     JOptionPane.ERROR_MESSAGE);
		  return false;
	      } 
	      else 
	      {
		  try 
		  {
		      url_in = new FileInputStream(file);
		  } 
		  catch (Exception ee) 
		  {
		      System.err.println
			  ("Can't read from URL : " + 
			   url.toString());
		      return false;
		  }
	      }
	  }
	  Lx.addSearchURL(url);   // register file in search path

	  // _loadInputStream also closes the stream in its finally block, so the IOException from this
	  // second close is ignored.
	  String error_msg = _loadInputStream(url_in, graph, first_load, filename);
	  try 
	  {
	      url_in.close();
	  } 
	  catch (IOException e) {}
	  if (error_msg != null) 
	  {
	      DialogFrame.
		  showConfirmDialog(frame, 
				    error_msg,
				    Resources.get("save-as-graphErrorTitle"),
				    JOptionPane.DEFAULT_OPTION,
				    JOptionPane.ERROR_MESSAGE);
	      return false;
	  }
	  else return true;
      }
      else 
      {
          // Reached only when the file name has no '.' at all.
          String error_msg = "Read error: File has no extension";
          DialogFrame.showConfirmDialog(frame, error_msg,
                           Resources.get("save-as-graphErrorTitle"),
                           JOptionPane.DEFAULT_OPTION, 
                           JOptionPane.ERROR_MESSAGE);
          return false;
      }
  } // _loadFile

  /** 
   * Reads the stream into graph, showing a progress dialog meanwhile.
   * @return   An error message, or null on success.
   */
  static String _loadInputStream(final InputStream url_in,
			       LxAbstractGraph graph,
			       boolean first_load,
			       String filename) 
  {

      JDialog _progress_dialog = null;
      String error_msg = null;
      try 
      {
	  Frame frame = Util.getFrame(graph);

	  // Open a progress dialog
	  _progress_dialog = 
	      new JDialog(frame, Resources.get(PROGRESS_TITLE));
	  final JPanel panel = new JPanel();
	  final JProgressBar pb = new JProgressBar();
	  // available() before reading becomes the bar's maximum, and progress is that value minus
	  // what remains. For example, with 10000 bytes at the start and 4000 left, the bar shows
	  // 6000.
	  final int available = url_in.available();
	  pb.setMinimum(0);      
	  pb.setMaximum(available);
	  pb.setValue(0);
	  pb.setStringPainted(true);
	  panel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
	  panel.add(pb);
	  _progress_dialog.getContentPane().add(panel);
	  _progress_dialog.pack();
	  // Measured after pack, so paintImmediately in the updater repaints the panel's laid-out
	  // area.
	  final int width = panel.getWidth();
	  final int height = panel.getHeight();
	  Rectangle r = Util.getFirstWindow(graph).getBounds();
	  Dimension d = _progress_dialog.getSize();
	  // Centres the dialog on the first window; with r.x=100, r.width=800 and d.width=200, x = 100
	  // + (600 >> 1) = 400.
	  _progress_dialog.setLocation (r.x + ((r.width - d.width)   >> 1), 
					r.y + ((r.height - d.height) >> 1)); 

	  _progress_dialog.show();

	  // we update the frame to see the dialog
	  frame.repaint ();
	  _progress_dialog.getToolkit().sync();

	  // give the dialog a chance to show up
	  try
	  {
	      Thread.currentThread().sleep(1);
	  } 
	  catch (InterruptedException e) {};

	  // and launch a gauge updater
	  Thread gaugeUpdater = new Thread()
	      {
		  // Polls every 5 seconds while bytes remain, and stops once available() reports 0 or
		  // throws.
		  public void run()
		  {
		      try
		      {
			  while (url_in.available() > 0)
			  {
			      pb.setValue(available-url_in.available());
			      panel.paintImmediately(0,0,width,height);
			      sleep(5000);
			  }

		      } catch (Exception exep) {}
		  }
	      };
	  gaugeUpdater.setPriority(Thread.MAX_PRIORITY);
	  gaugeUpdater.start();

	  // we keep all View Objects for each layers

	  LxAbstractView[] view = new LxAbstractView[graph.getViewCount()];
	  for (int v = 0; v < graph.getViewCount(); v ++)  
	  {
	      LxAbstractView sv = graph.getView(v); 
	      view[v] = sv;
	  }

	  // Reset everything before loading a new file
	  if (first_load) 
	  {
	      // Only a first load clears the graph and resets its encoding; otherwise read works on
	      // the graph as it is.
	      graph.removeAll();
	      graph.setEncoding(Lx.getDefaultEncoding());
	  }


	  // if it's a new graph, we have to set the new graph in the views
	  if (view !=  null)
	  {
	      for (int v = 0; v < view.length; v ++) 
	      {
		  LxAbstractView vp = view[v];
		  vp.setGraph(graph);
	      }
	  }
	  
	  // The text after the last dot, upper-cased: "plan.jlx" gives "JLX".
	  String extension = filename.substring(1 + filename.
						lastIndexOf('.')).
	      toUpperCase();
	  // read returns null on success or an error message, which becomes this method's result.
	  error_msg = graph.read(url_in, extension);

	  if (error_msg == null) 
	  {
	      // The canvas is at least 1280x1024 and grows to the graph's bounds: a 2000x800 box gives
	      // 2000x1024, and a view at zoom 0.5 is then sized 1000x512.
	      RectangularShape box = graph.getBounds2D();
	      double canvas_w = 1280.0; 
	      double canvas_h = 1024.0; 
	      if (box.getWidth() > canvas_w) 
	      {
		  canvas_w = box.getWidth(); 
	      }
	      
	      if (box.getHeight() > canvas_h) 
	      {
		  canvas_h = box.getHeight(); 
	      }

	      if (view !=  null)
	      {
		  for (int v = 0; v < view.length; v ++) 
		  {
		      LxAbstractView vp = view[v];
		      // size each view to the graph, scaled by its zoom factor
		      if (vp.getParent() instanceof JViewport)
		      {
			  ((JViewport)vp.getParent()).
			      setViewSize(new Dimension((int)(canvas_w*vp.getZoomFactor()),
			      (int)(canvas_h*vp.getZoomFactor())));
		      }
		      else 
		      {
			  // Views not placed in a viewport get a preferred size instead; the int cast
			  // truncates fractional pixels.
			  vp.
			      setPreferredSize(new Dimension((int)(canvas_w*vp.getZoomFactor()),
			      (int)(canvas_h*vp.getZoomFactor())));
		      }
		  }
	      }
	  }

      } 
      catch (FileNotFoundException e) 
      {
	  // FileNotFoundException has to be caught before its superclass IOException, or Java rejects
	  // the second catch as unreachable.
	  error_msg = "File not found: " + filename;
      } 
      catch (IOException e) 
      {
	  error_msg = "Error occured while reading: " + e;
      } 
      finally 
      {
	  // Runs on every path, so the progress dialog is closed and the stream is closed even when
	  // read throws.
	  if (_progress_dialog != null) _progress_dialog.dispose();
	  if (url_in != null) 
	  {
	      try
	      {
		  url_in.close();
	      } 
	      catch (IOException e) {};
	  }
      }

      return error_msg;
  }

}

// eof
