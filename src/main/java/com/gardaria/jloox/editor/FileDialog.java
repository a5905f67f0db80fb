/*
 * A JFileChooser preset with extension filters and per-extension icons that keeps the chosen
 * file's extension consistent with the active filter. When the filter changes, a listener rewrites
 * the selected file's extension, preferring a sibling file that already exists. getSelectedFile
 * appends an extension to names without a dot. Without custom filters, only the .jlx, .jlz and
 * .svg filters remain and .jlx is the default. With them, the combined .jlx/.jlz filter becomes
 * the default.
 */
package com.gardaria.jloox.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

final class FileDialog extends JFileChooser
  implements Constants {

  public FileDialog() {
    this(true);
  }

  public FileDialog(boolean includeCustomFilters) {
    super();
    FileFilter defaultFilter = new MyFileFilter(
		"JLoox Files (.jlx)", "jlx");
    addChoosableFileFilter(defaultFilter);
    addChoosableFileFilter(new MyFileFilter(
		"JLoox ZIP Files (.jlz)", "jlz"));
    addChoosableFileFilter(new MyFileFilter(
		"SVG Files (.svg)", "svg"));
    if(includeCustomFilters) {
      addChoosableFileFilter(defaultFilter = new MyFileFilter(
		"All JLoox Files (.jl*)", "jlx", "jlz"));
      addChoosableFileFilter(new MyFileFilter(
		"AutoCAD DXF Files (.dxf)", "dxf"));
      addChoosableFileFilter(new MyFileFilter(
		"Loox Files (.g)", "g"));
      addChoosableFileFilter(new MyFileFilter(
		"Class Files (.class)", "class"));
    } else {
      // Without custom filters the chooser offers only the three fixed types.
      removeChoosableFileFilter(getAcceptAllFileFilter());
    }
    // defaultFilter is the .jlx filter, or the combined filter reassigned above when custom
    // filters are included.
    setFileFilter(defaultFilter);
    setFileView(new MyFileView());
    File currentDir = new File(".");
    setCurrentDirectory(currentDir);
    super.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent ev) {
        if ("fileFilterChanged".equals(ev.getPropertyName())) {
          // This calls the override below, so a name without a dot already carries a filter
          // extension here.
          File selectedFile = getSelectedFile();
          if (selectedFile==null) return;
          String selectedAbsolutePath = selectedFile.getAbsolutePath();
	  // Moves the last dot of the name into absolute-path coordinates; for "/d/a.b.txt", the
	  // name's dot is at 3 and the path is 10 long, so 3 + (10 − 7) = 6.
	  int index = selectedFile.getName().lastIndexOf('.');
	  if (index==-1) return;
	  index += selectedAbsolutePath.length() - selectedFile.getName().length();
          Object val = ev.getNewValue();
          if (val instanceof MyFileFilter) {
            MyFileFilter ff = (MyFileFilter) val;
	    int extensionCount = ff.getFilterExtensionCount();
            // A file that already ends in one of the new filter's extensions is kept as is.
            for (int i=0; i<extensionCount; i++) {
              if (selectedAbsolutePath.endsWith("." + ff.getFilterExtension(i))) return;
            }
            // Prefers an existing sibling with one of the new extensions, else uses the first;
            // switching "a.jlx" to the SVG filter yields "a.svg".
            for (int i=0; i<extensionCount; i++) {
              File fil = new File(selectedAbsolutePath.substring(0, index+1)
				  +ff.getFilterExtension(i));
              if (fil.exists()) {
                setSelectedFile(fil);
                return;
              }
            }
            setSelectedFile(new File(selectedAbsolutePath.substring(0, index+1)
                                     +ff.getFilterExtension(0)));
          }
        }
      }
    });
  }

  /**
   * Only names without a dot are changed: the first existing file among the filter's extensions
   * wins, else the first extension is appended. For "plan" with the combined filter, plan.jlx,
   * then plan.jlz is tried, else plan.jlx. A dotless file that itself exists is kept.
   */
  public File getSelectedFile() {
    File fil = super.getSelectedFile();
    if (fil==null) return null;
    if (fil.getName().indexOf('.')==-1) {
      FileFilter filt = getFileFilter();
      if (filt instanceof MyFileFilter) {
	MyFileFilter ff = (MyFileFilter) filt;
	int extensionCount = ff.getFilterExtensionCount();
	for (int i=0; i<extensionCount; i++) {
	  File f = new File(fil.getAbsolutePath()+"."+ff.getFilterExtension(i));
	  if (f.exists()) {
	    fil = f;
	    break;
	  }
	}
        if (!fil.exists()&&extensionCount>0) 
	  fil = new File(fil.getAbsolutePath()+"."+ff.getFilterExtension(0));
      }
    }
    return fil;
  }

  public void setSelectedFile(File selectedFile) {
    if (selectedFile!=null) {
      String name = selectedFile.getName();
      String name0 = name.substring(name.indexOf('.')+1);
      boolean match = true;
      FileFilter filt = getFileFilter();
      if (filt!=null&&filt instanceof MyFileFilter) {
        MyFileFilter ff = (MyFileFilter) filt;
        if (ff.getFilterExtensionCount()==1&&ff.getFilterExtension(0).equals(name0)) match = false;
      }
    }
    super.setSelectedFile(selectedFile);
  }

  /**
   * Returns the lowercased text after the last dot, or null when there is no dot, the dot leads
   * (".jlx") or trails ("a.").
   */
  private static String _getExtension(File f) {
    if (f!=null) {
      String filename = f.getName();
      int i = filename.lastIndexOf('.');
      if(i>0&&i<filename.length()-1) {
        return filename.substring(i+1).toLowerCase();
      }
    }
    return null;
  }

  private final static class MyFileFilter
    extends FileFilter {

    private final String _description;
    private final String[] _extensions;

    public MyFileFilter(String description, String extension) {
      _description = description;
      _extensions = new String[]{extension};
    }

    public MyFileFilter(String description, String extension1,
	String extension2) {
      _description = description;
      _extensions = new String[]{extension1, extension2};
    }

    /**
     * Directories pass so the user can navigate; the extension check is case-insensitive on the
     * file side because _getExtension lowercases.
     */
    public boolean accept(File f) {
      if(f!=null) {
        if(f.isDirectory()) {
          return true;
        } else {
	  for (int i=0,l=getFilterExtensionCount(); i<l; i++) {
            if(getFilterExtension(i).equals(_getExtension(f))) {
              return true;
            }
	  }
        }
        return false;
      }
      return false;
    }

    /**
     * Equal only with the same description and the same extensions in the same order.
     */
    public boolean equals(Object o) {
      if (this==o) return true;
      if (!(o instanceof MyFileFilter)) return false;
      MyFileFilter ff = (MyFileFilter) o;
      if (!_description.equals(ff._description)) return false;
      if (_extensions.length!=ff._extensions.length) return false;
      for (int i=0; i<_extensions.length; i++)
        if (!_extensions[i].equals(ff._extensions[i])) return false;
      return true;
    }

    public String getDescription() {
      return _description;
    }

    String getFilterExtension(int i) {
      return _extensions[i];
    }

    int getFilterExtensionCount() {
      return _extensions.length;
    }
  }

  private final static class MyFileView
    extends FileView {
    /**
     * Keyed by lowercase extension; extensions without an entry, such as svg or dxf, get a null
     * icon, which leaves the look-and-feel default.
     */
    private final Hashtable _icons;

    MyFileView() {
      _icons = new Hashtable(5);
      _icons.put("g",
		 Resources.getIcon("com/gardaria/jloox/editor/images/g.gif"));
      _icons.put("jlx",
		 Resources.getIcon("com/gardaria/jloox/editor/images/jlx.gif"));
      _icons.put("jlz",
		 Resources.getIcon("com/gardaria/jloox/editor/images/jlz.gif"));
      _icons.put("class",
		 Resources.getIcon("com/gardaria/jloox/editor/images/class.gif"));
    }

    public Icon getIcon(File f) {
      Icon icon = null;
      if(f!=null) {
        String filename = f.getName();
        int i = filename.lastIndexOf('.');
        if(i>0&&i<filename.length()-1) {
          icon = (Icon)_icons.get(filename.substring(i+1).toLowerCase());
        }
      }
      return icon;
    }

    public String getName(File f) {
      if(f==null)
        return null;
      String name = f.getName();
      // Names that are empty, such as those of filesystem roots, fall back to the full path.
      return name==null||name.equals("")?f.getPath():name;
    }

    /**
     * Null lets the chooser's UI supply the description.
     */
    public String getDescription(File f) {
      return null;
    }

    public String getTypeDescription(File f) {
      return null;
    }

    /**
     * Null files and non-directories are not traversable.
     */
    public Boolean isTraversable(File f) {
      return f==null||!f.isDirectory()?Boolean.FALSE:Boolean.TRUE;
    }
  }

}
