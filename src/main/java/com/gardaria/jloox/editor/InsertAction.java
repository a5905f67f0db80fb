/*
 * Lets the user pick a file and merges its contents into the editor's graph. processAction shows a
 * reused file chooser, records the chosen file's URL in fileName and passes that URL to _loadFile.
 * _loadFile picks a branch by extension: ".class" files are loaded from their directory and
 * instantiated as an LxComponent, ".dxf"/".DXF" files are converted by LxDXFReader, and any other
 * extension is opened as a stream for _loadInputStream, which reads it into the graph behind a
 * progress dialog. Failures end in a modal error dialog, and _loadFile then returns false.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxDXFReader;
import com.gardaria.jloox.LxGraph;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.UndoableEditListener;

final
class InsertAction extends LxAbstractAction implements Constants
{
    /**
     * Action key; the resource keys below are built by appending suffixes to it, for example
     * "insert-graphOpenError".
     */
    private static final String ACTION = "insert-graph";
    private static final String OPEN_ERR = ACTION + "OpenError";
    private static final String ERROR_TITLE = ACTION + "ErrorTitle";

    private static final String PROGRESS_TITLE = ACTION + "ProgressTitle";
    private static final String DIALOG_MSG = ACTION + "Message";

    private final UndoableEditListener undoListener;

    /**
     * Created on the first processAction call and reused afterwards, so later inserts open the
     * chooser in the directory used last.
     */
    private JFileChooser fileDialog = null;
    private LxAbstractGraph graph;
    /**
     * URL string of the last selected file, null before the first insert; processAction removes it
     * from Lx's search URLs before it is replaced.
     */
    private String fileName;

    public InsertAction(LxAbstractGraph graph, UndoableEditListener undoListener)
    {
        super(ACTION,
              Constants.BLANK,
              Constants.BLANK,
              "com/gardaria/jloox/editor/images/insert.gif",
              true);

        this.graph = graph;
        this.undoListener = undoListener;
    }

    public void processAction(ActionEvent evt)
    {
        if(fileDialog == null)
        {
            fileDialog = new FileDialog();
        }

        Frame frame = Util.getFrame(graph);

        // Cancelling the chooser leaves fileName and the search URLs as they were.
        if(fileDialog.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return;

        // Forget the previous file's search URL, because the stream branch of _loadFile registers
        // the new one.
        Lx.removeSearchURL(fileName);
        fileName = null;

        try
        {
            // A failing toURL call lands in the catch below; _loadFile reports its own errors, and
            // its boolean result is not used here.
            fileName = fileDialog.getSelectedFile().toURL().toString();
            _loadFile(fileDialog.getSelectedFile().toURL(),
                              graph);
        }
        catch (Exception exc)
        {
            DialogFrame.showConfirmDialog(frame, Resources.get(OPEN_ERR), Resources.get(ERROR_TITLE), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Returns the class named className read from directory basePath, but only if it is an
     * LxComponent type; any other class, or any failure, gives null.
     */
    public static Class loadClass(String basePath, String className)
    {
        // Reads class files directly from the directory they were selected in
        class MyClassLoader extends ClassLoader
        {
            final String base;

            public MyClassLoader(String basePath)
            {
                base = basePath;
            }

            /**
             * Maps a dotted name to a file under base, e.g. base "/tmp" and "a.B" give
             * "/tmp/a/B.class" on a '/' file system; a null name in defineClass lets the name come
             * from the class bytes.
             */
            public Class findClass(String name)
            {
                try
                {
                    FileInputStream in =
                        new FileInputStream(base +
                                            File.separator +
                                            name.replace('.', File.separatorChar) +
                                              ".class");
                    byte[] buf = new byte[in.available()];
                    in.read(buf);
                    in.close();
                    return defineClass(null, buf, 0, buf.length);
                }
                catch(Exception exc)
                {
                    System.err.println("Find class error: "+exc);
                    return null;
                }
            }
        }

        try
        {
            // ClassLoader.loadClass asks the parent loader first, so a same-named class already on
            // the classpath is returned instead of the one in basePath.
            Class cl = new MyClassLoader(basePath).loadClass(className);

            if(LxComponent.class.isAssignableFrom(cl)) return cl;
        }
        catch(Exception exc)
        {
            System.err.println("exception: "+exc);
        }

        return null;
    }

    static boolean _loadFile(URL url, LxAbstractGraph graph)
    {
        LxAbstractView view = graph.getView(0);

        Frame frame = Util.getFrame(graph);

        // url.getFile gives the path part, which matches the file for the file: URLs built in
        // processAction.
        File file = new File(url.getFile());
        String name = file.getPath();

        InputStream in = null;

        String errorMessage = null;

        if(name.endsWith(".class"))
        {
            if(file.canRead() == false)
            {
            	DialogFrame.showConfirmDialog(
                frame,
                Resources.get(OPEN_ERR),
                Resources.get(ERROR_TITLE),JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
            	return false;
            }
            // The name is cut at its first dot, e.g. "Shape.class" becomes "Shape", which
            // findClass resolves back to the selected file in its parent directory.
            String className = file.getName();
            int index = className.indexOf('.');

            if(index != -1) className = className.substring(0, index);

            Class cl = loadClass(file.getParent(), className);

            try
            {
                if(cl != null)
                {
                	// Needs an accessible no-argument constructor; an instantiation failure is
                	// reported as the open error.
                	LxComponent component = (LxComponent)cl.newInstance();
                    // The component is added to the graph shown by view 0.
                    view.getGraph().add(component);
                }
                else errorMessage = Resources.get(OPEN_ERR);
            }
            catch(Exception exc)
            {
               errorMessage = Resources.get(OPEN_ERR);
            }
        }
        else if(name.endsWith(".dxf") || name.endsWith(".DXF"))
        {
        if(file.canRead() == false)
        {
         	DialogFrame.showConfirmDialog(
                    frame,
                    Resources.get(OPEN_ERR),
                    Resources.get(ERROR_TITLE),JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
         	return false;
         }

        	// The first view is detached while the reader fills the graph and attached again after
        	// conversion, whether or not it succeeded.
        	view.setGraph(null);

      LxDXFReader reader = new LxDXFReader((LxGraph)graph);

			// The drawing is scaled into a 1000 by 1000 area starting at the origin, keeping its
			// proportions.
			reader.setScreenMin(0, 0, 0);
			reader.setScreenMax(1000, 1000, 0);
			reader.setKeepAspectRatio(true);
			reader.setResetToOrigin(true);

			// Preset so that both an exception and a false result from convert are reported; only
			// a successful conversion clears it.
			errorMessage = Resources.get(OPEN_ERR);
			try
			{
				reader.open(name);

				// If the owning frame is not a JFrame the cast throws, which is caught and leaves
				// the open error in place.
				if(reader.convert((JFrame)frame))
				{
					view.setPreferredSize(view.getSize());
					view.setGraph(graph);
					view.fitToGraph(100, 100);

					view.setLayers(reader.registerLayers());
					errorMessage = null;
				}

			}
			catch(Exception e)
			{
      }
			finally
			{
				reader.close();
			}
			view.setGraph(graph);
        }
        else
        {
                // Any other extension becomes the format name for graph.read; a file with no dot
                // at all gets a fixed message instead.
                int index = file.getName().lastIndexOf('.');

                if(index == -1)
                    errorMessage = "Read error: File has no extension";
                else
                {
                    // The URL stream is tried first; if it fails and the file is readable, a
                    // FileInputStream on the same file is used.
                    try
                    {
                        in = url.openStream();
                    }
                    catch(Exception exc)
                    {
                        if(file.canRead())
                        {
                          try
                          {
                              in = new FileInputStream(file);
                          }
                          catch(Exception exc2)
                          {
                              System.err.println("Can't read from URL : "+url.toString());
                              return false;
                          }
                        }
                        else
                        {
                        	DialogFrame.showConfirmDialog(frame,
                                Resources.get(OPEN_ERR),
                                Resources.get(ERROR_TITLE),JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
                        	return false;
                        }
                    }

                    // Registered as a search location; processAction removes it again before the
                    // next insert.
                    Lx.addSearchURL(url);

                    // _loadInputStream already closes the stream, so the close below only covers
                    // that path again and ignores its error.
                    errorMessage =
                        _loadInputStream(in,
                                         graph,
                                         name);

                    try
                    {
                        in.close();
                    }
                    catch(IOException ignored)
                    {
                    }
                }
        }

        // Shared reporting for all three branches; the early returns above have shown their own
        // dialog.
        if(errorMessage != null)
        {
            DialogFrame.showConfirmDialog(
                frame,
                errorMessage,
                Resources.get(ERROR_TITLE),
                JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Reads in into graph using the upper-cased extension as format, e.g. "plan.lxg" gives "LXG",
     * and returns null on success or an error message.
     */
    static String _loadInputStream(InputStream in,
                                   LxAbstractGraph graph,
                                   String name)
    {
        String message = null;
        String format = name.substring(name.lastIndexOf('.') + 1).toUpperCase();

        JDialog dialog = null;

        try
        {
            Frame frame = Util.getFrame(graph);

            dialog = new JDialog(frame, Resources.get(PROGRESS_TITLE));

            final JPanel panel = new JPanel();
            final JProgressBar bar = new JProgressBar();

            // The byte count available at the start is used as the progress bar's maximum.
            final int available = in.available();

            bar.setMinimum(0);
            bar.setMaximum(available);
            bar.setValue(0);
            bar.setStringPainted(true);

            panel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
            panel.add(bar);

            dialog.getContentPane().add(panel);

            dialog.pack();

            final int width = panel.getWidth();
            final int height = panel.getHeight();

            Rectangle rect = Util.getFirstWindow(graph).getBounds();
            Dimension dlgSize = dialog.getSize();

            // Centres the dialog on the first window, e.g. window x 100 and width 800 with dialog
            // width 200 gives x = 100 + 300 = 400.
            dialog.setLocation(
                rect.x + ((rect.width - dlgSize.width) >> 1),
                rect.y + ((rect.height - dlgSize.height) >> 1));

            // Showing, repainting, syncing and a short sleep give the dialog a chance to paint
            // before the blocking read on this thread.
            dialog.show();
            frame.repaint();
            dialog.getToolkit().sync();

            try
            {
                Thread.currentThread().sleep(1);
            }
            catch(InterruptedException ignored)
            {
            }

            final InputStream stream = in;

            // Updates the progress bar while the stream is being consumed
            Thread t = new Thread()
            {
                public void run()
                {
                    try
                    {
                        while(stream.available() > 0)
                        {
                            bar.setValue(available - stream.available());
                            panel.paintImmediately(0,
                                                   0,
                                                   width,
                                                   height);

                            Thread.currentThread().sleep(5000);
                        }
                    }
                    catch(Exception exc)
                    {
                    }
                }
            };

            t.setPriority(Thread.MAX_PRIORITY);
            t.start();

            // Every view of the graph is attached to it before the read.
            LxAbstractView[] views = new LxAbstractView[graph.getViewCount()];

            for(int i = 0; i < graph.getViewCount(); i++)
            {
                views[i] = graph.getView(i);
            }

            if(views != null)
            {
                for(int i = 0; i < views.length; i++)
                    views[i].setGraph(graph);
            }

            // graph.read returns the message to show, or null when reading succeeded.
            message = graph.read(in, format);
        }
        catch(FileNotFoundException exc)
        {
            message = "File not found: " + name;
        }
        catch(IOException exc)
        {
            message = "Error occured while reading: " + exc;
        }
        finally
        {
            // The dialog is disposed of and the stream closed on every path, including the caught
            // exceptions.
            if(dialog != null) dialog.dispose();

            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException exc)
                {
                }
            }
        }

        return message;
    }
}
