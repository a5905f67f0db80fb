/*
 * Saves the graph to a file the user picks in a file chooser, storing the chosen location as the
 * JLooxMaker's current file name. _save writes by extension: .jlx or .jlz through the graph
 * itself, .svg through an SVG generator configured in an options dialog, anything else is reported
 * as a write error. If saving fails the previous file name is restored; on success the frame title
 * is updated and the file is registered with OpenLastAction. SaveAction subclasses this and calls
 * _save directly when a local name already exists.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxSVGGenerator;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * SaveAs graph
 **/
class SaveAsAction
extends LxAbstractAction 
implements Constants 
{
  /**
   * Resource keys below are built from this prefix.
   */
  private static final String ACTION = "save-as-graph";
  private static final String OVERWRITE_MSG = ACTION + "OverwriteMessage";
  private static final String CREATE_ERR = ACTION + "CreateError";
  private static final String WRITE_ERR = ACTION + "WriteError";
  private static final String SVG_WARNING = ACTION + "SvgWarningMessage";

  protected static final String DIALOG_TITLE = ACTION + "Title";
  protected static final String ERROR_TITLE = ACTION + "ErrorTitle";

  /** Datas **/
  protected LxAbstractGraph _graph;


  /** Public Methods **/
  public SaveAsAction(LxAbstractGraph g, 
                      JLooxMaker jlm) {
    // The last argument is true, unlike SaveAction's constructor, which passes false for the same
    // position.
    this(g, jlm, ACTION, BLANK, BLANK,  "com/gardaria/jloox/editor/images/save.gif", true);
  } // end SaveAsAction

  /** A dialog to interact with the user about file saving **/
  private JFileChooser _dialog = null;
  /**
   * Holds the current file name that _save reads and that processAction sets before saving.
   */
  final JLooxMaker _jlm;

  SaveAsAction(LxAbstractGraph g, 
               JLooxMaker jlm, String id,
               String def, String help, String imageURL, boolean hasKey) {
    super(id, def, help, imageURL, hasKey);
    _jlm = jlm;
    _graph = g;
  } // end SaveAsAction(String, String, String, String, boolean)

  
  /** @inheritDoc */
  @Override
  public void processAction(ActionEvent e) {
    // Find the frame corresponding to the graph
    Frame frame = Util.getFrame(_graph);

    // Create the dialog
    if (_dialog == null)
      _dialog = new FileDialog(false);

    // Try to associate the existing file 
    // to the dialog
    if (_jlm.getCurrentFileName() != null) {
      // Drops everything up to the first ':', so "file:/home/a.jlx" becomes "/home/a.jlx"; with no
      // colon indexOf gives -1 and the whole name is kept.
      File f = new File(_jlm.getCurrentFileName().substring(_jlm.getCurrentFileName().indexOf(':')+1));
      _dialog.setCurrentDirectory(f);
      _dialog.setSelectedFile(f);
    }

    // Show dialog and get result
    _graph.getView(0);
    if (_dialog.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
      return;
    File f = _dialog.getSelectedFile();
    URL url = null;
    try {
      // A conversion failure is ignored and leaves url null, so the plain path is stored instead
      // below.
      url = f.toURL();
    } catch (Exception ex1) {
    }

    // If the file already exists, we ask the user if s/he
    // erase it
    if (f.exists()) {
      String msg = Resources.get(OVERWRITE_MSG);
      String title = Resources.get(DIALOG_TITLE);
      // Anything but Yes cancels the whole save without changing the current name.
      int res = DialogFrame.showConfirmDialog(Util.getFrame(_graph), msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (res != JOptionPane.YES_OPTION)
        return;

      // Erasing a file is possible ?
      if (!f.canWrite()) {
        msg = Resources.get(CREATE_ERR);
        title = Resources.get(ERROR_TITLE);
        DialogFrame.showConfirmDialog(Util.getFrame(_graph), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // Change the URL and save the file
    String oldName = _jlm.getCurrentFileName();
    if (url != null)
      _jlm.setCurrentFileName(url.toString());
    else
      _jlm.setCurrentFileName(f.getPath());
    if (!_save()) {
      _jlm.setCurrentFileName(oldName);
      return;
    }
    else
      Lx.removeSearchURL(oldName);

    // Set frame title for the new file
    String title = "";
    // A local file shows only its path in the title; other protocols show the full URL.
    if (url.getProtocol().equals("file"))
      title = Resources.get("title") + " " + url.getFile();
    else
      title = Resources.get("title") + " " + url.toString();
    frame.setTitle(title);

    // We need to register the current file anew
    OpenLastAction._registerFile(url);
  } // end processAction

  /**
   * Example: "Graph.JLX" gives "jlx"; ".hidden" and "a." give null because the dot must be neither
   * first nor last.
   */
  private static String _getExtension(File f) {
    if (f != null) {
      String filename = f.getName();
      int i = filename.lastIndexOf('.');
      if (i > 0 && i < filename.length()-1)
        return filename.substring(i+1).toLowerCase();
    }

    return null;
  } // end _getExtension

  
  boolean _save() {
    Component c = Util.getFrame(_graph);

    // The wait cursor is shown while writing; the finally block restores the previous cursor on
    // every exit, including the early returns.
    Cursor former = c.getCursor();
    try {
      c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Save the graph as a jLooxFile
    if (_jlm.getCurrentFileName().toLowerCase().endsWith(".jlx") || _jlm.getCurrentFileName().toLowerCase().endsWith(".jlz")) {
      if (!_graph.save(_jlm.getCurrentFileName())) {
        // If an error occurred, print error and return false
        String msg = Resources.get(WRITE_ERR);
        String title = Resources.get(ERROR_TITLE);
        DialogFrame.showConfirmDialog(Util.getFrame(_graph), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        return false;
      } // end if
    } // end if
    // To save the file in SVG format, use the SVG instance
    // of JLoox
    else if (_jlm.getCurrentFileName().toLowerCase().endsWith(".svg")) {
      _saveAsSVG();
      // A cancelled SVG save returns false without an error message, so the caller restores the
      // old file name.
      if (_svgCancelled)
        return false;

      if (!_svgResult) {
         // If an error occurred, print error and return false
         String msg = Resources.get(WRITE_ERR);
         String title = Resources.get(ERROR_TITLE);
         DialogFrame.showConfirmDialog(Util.getFrame(_graph), msg, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
         return false;
      } // end if
    } // end if
    else {
      // No writer for any other extension
      DialogFrame.showConfirmDialog(Util.getFrame(_graph), Resources.get(WRITE_ERR), Resources.get(ERROR_TITLE), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      return false;
    }
    }
    finally {
      c.setCursor(former);
    }

    // The modified flag is cleared only on success, which is what lets SaveAction skip later saves
    // of an unchanged graph.
    _graph.setModified(false);
    return true;
  } // end _save


  /**
   * _svgResult and _svgCancelled are set by the options dialog's buttons and read by _save right
   * after _saveAsSVG returns.
   */
  DialogFrame _svgDialog = null;
  boolean _svgResult = true;
  boolean _svgCancelled = false;
  private void _saveAsSVG() {
    LxSVGGenerator _svgGenerator;
    try {
      // Failing to build a generator marks the result as failed, which _save reports as a write
      // error.
      _svgGenerator = new LxSVGGenerator();
    }
    catch (Exception e) {
      System.out.println("Can not create SVG generator");
      _svgResult = false;
      return;
    }
    if (_svgGenerator == null) {
      _svgResult = false;
      return;
    }

    String msg = Resources.get(SVG_WARNING);
    DialogFrame.showConfirmDialog(Util.getFrame(_graph), msg, "SVG", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

    // The options dialog and its listeners are built only on the first SVG save and reused
    // afterwards.
    if (_svgDialog == null) {
      _svgDialog = new DialogFrame(_jlm, "SVG generator options", true);
      JPanel panel = new JPanel(new GridBagLayout());

      JCheckBox _chkStandalone = new JCheckBox("Standalone doc", _svgGenerator.getStandAlone().equals("yes"));
      JCheckBox _chkHidden = new JCheckBox("Write hidden objects", _svgGenerator.getGenerateHiddenComponents());
      JCheckBox _chkShareStyle = new JCheckBox("Share styles", _svgGenerator.getShareStyles());

      JPanel stdBtPanel = new JPanel();
      stdBtPanel.setLayout(new FlowLayout());
      JButton btOK = new JButton("Save");
      stdBtPanel.add(btOK);
      btOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           _svgCancelled = false;
           try {
             _svgGenerator.setStandAlone(_chkStandalone.isSelected() ? "yes" : "no");
             _svgGenerator.setGenerateHiddenComponents(_chkHidden.isSelected());
             _svgGenerator.setShareStyles(_chkShareStyle.isSelected());
             // Script sections, extra data and object scripts are always turned off; only the
             // three checkboxes are user choices.
             _svgGenerator.setGenerateScriptSection(false);
             _svgGenerator.setGenerateExtraData(false);
             _svgGenerator.setGenerateObjectScript(false);
             _svgGenerator.saveAsSVG(_graph, _jlm.getCurrentFileName());
             _svgResult = true;
             _svgDialog.setVisible(false);
           } catch (Exception e1) {
             _svgResult = false;
             _svgDialog.setVisible(false);
           }
         }
      });
      JButton btCancel = new JButton("Cancel");
      stdBtPanel.add(btCancel);
      btCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           _svgCancelled = true;
           _svgDialog.setVisible(false);
         }
      });
      
      panel.add(_chkStandalone, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0)); 
      panel.add(_chkHidden, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0)); 
      panel.add(_chkShareStyle, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0)); 

      panel.add(stdBtPanel, new GridBagConstraints(0,9,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0));

      _svgDialog.getContentPane().add(panel);
    } // end if

    _svgDialog.pack();
    _svgDialog.center();
    // Set before showing so that closing the dialog without pressing a button counts as a cancel;
    // only Save clears it.
    _svgCancelled = true;
    _svgDialog.show();
  } // end _saveAsSVG
} // end SaveAsAction
