/*
 * Wraps a single Swing window that is a top-level JFrame, a JDialog owned by a Frame, or a
 * JInternalFrame placed on a desktop pane, and forwards common window calls to it. The
 * constructors choose the kind from the owner component. The other methods test the held
 * container's runtime type before casting. For an internal dialog owned by an internal frame, a
 * listener hides and reshows the dialog as the owner is iconified and restored, using the
 * visibility last set through setVisible; dispose removes that listener again.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class DialogFrame {
	/**
	 * Holds the wrapped window: a JFrame, JDialog or JInternalFrame, depending on which
	 * constructor ran and what owner it resolved.
	 */
	Container _dialog = null;
	private Component _owner = null;
	/**
	 * Holds the last value passed to setVisible, so that iconifying or restoring the owner only
	 * toggles a dialog the caller has actually shown.
	 */
	boolean _opened = false;
	/**
	 * Registered only when the owner is a JInternalFrame, and kept so that dispose can unregister
	 * it.
	 */
	private InternalFrameAdapter _ownerListener = null;

	/**
	 * With no owner, center() and setLocationRelativeTo(null) fall through to centring on the
	 * screen.
	 */
	public DialogFrame(String title) { 
		super();
		_owner = null;
		_dialog = new JFrame(title);
	}	
	
	public DialogFrame(Component f, String title, boolean modal) {		
		// A component that is not itself a window or desktop is mapped to an enclosing owner, with
		// an internal frame preferred over a frame. If neither lookup finds one, _owner stays
		// null, no branch below matches, and _dialog is left null.
		if(!(f instanceof JInternalFrame) && !(f instanceof JDesktopPane) && !(f instanceof Frame)) {
			// Getting associated JInternalFrame/JFrame if specified owner is not an internal frame
			JInternalFrame internalFrame =	Util.getInternalFrame(f);
			if(internalFrame != null)
				_owner = internalFrame;
			else {
				Frame frame = Util.getFrame(f);
				if(frame != null)
					_owner = frame;
			}
		} 
		else
			_owner = f;
		
		if((_owner instanceof JInternalFrame) || (_owner instanceof JDesktopPane)) {							
			JInternalFrame internalDialog = new JInternalFrame(title);
		
			JDesktopPane desktop = null;
			if(_owner instanceof JDesktopPane)
				desktop = (JDesktopPane)_owner;
			else
				desktop = ((JInternalFrame)_owner).getDesktopPane();
			// Modal dialogs go on MODAL_LAYER so they sit above ordinary internal frames, while
			// non-modal ones go on the lower PALETTE_LAYER.
			desktop.add(internalDialog, modal ? JLayeredPane.MODAL_LAYER : JLayeredPane.PALETTE_LAYER);
		
			internalDialog.setResizable(true);
			internalDialog.setMaximizable(false);
			internalDialog.setIconifiable(false);
			internalDialog.setClosable(true);

			_dialog = internalDialog;
			
			if(_owner instanceof JInternalFrame) {
				JInternalFrame iFrame = (JInternalFrame)_owner;
				iFrame.addInternalFrameListener(_ownerListener = new InternalFrameAdapter() {
					public void internalFrameIconified(InternalFrameEvent e) { if(_opened) _dialog.setVisible(false); }
					public void internalFrameDeiconified(InternalFrameEvent e) { if(_opened) _dialog.setVisible(true); }
				});
			}
			
			// Deselects every frame on the desktop before selecting the new dialog. A veto from
			// setSelected is swallowed, so it cannot abort construction.
			try {
				JInternalFrame[] frames = desktop.getAllFrames();
				for(int j = 0; j < frames.length; ++j) frames[j].setSelected(false);
				internalDialog.setSelected(true);					
			}
			catch(Exception e) { 
			}
		}
		else if(_owner instanceof Frame)
			_dialog = new JDialog((Frame)_owner, title, modal);
	}
	
	public DialogFrame(LxAbstractGraph graph, String title, boolean modal) {				
		// Uses the graph's first view, at index 0, as the owner component.
		this(graph.getView(0) , title, modal);		
	}

	public void setVisible(boolean opened) { 
		_dialog.setVisible(opened);	
		_opened = opened;

		// On hiding, the owning internal frame is reselected so that focus returns to it; a veto
		// is ignored.
		if(!_opened && _owner instanceof JInternalFrame) {
			try {
				((JInternalFrame)_owner).setSelected(true);
			}
			catch(Exception e) { 
			}
		}
	}
	public void show() { setVisible(true); }
	public void toFront() {
		if(_dialog instanceof Window)					((Window)_dialog).toFront();
		else if(_dialog instanceof JInternalFrame)		((JInternalFrame)_dialog).toFront();
	}
	public void requestFocus() { _dialog.requestFocus(); }
	public void setTitle(String title) {
		if(_dialog instanceof Dialog)					((Dialog)_dialog).setTitle(title);
		else if(_dialog instanceof Frame)				((Frame)_dialog).setTitle(title);
		else if(_dialog instanceof JInternalFrame)		((JInternalFrame)_dialog).setTitle(title);
	}
	public void pack() {
		if(_dialog instanceof Window)					((Window)_dialog).pack();
		else if(_dialog instanceof JInternalFrame)		((JInternalFrame)_dialog).pack();
	}	
	public Container getDialog() { return _dialog; }

	public Component getOwnerFrame() { return _owner; }
	public JRootPane getRootPane() {
		if(_dialog instanceof RootPaneContainer)		return ((RootPaneContainer)_dialog).getRootPane();
		return null;
	}
	public Container getContentPane() {
		if(_dialog instanceof RootPaneContainer)		return ((RootPaneContainer)_dialog).getContentPane();
		return null;
	}
	public void setLocationRelativeTo(Component c) {
		if(c == null) c = _owner;
		// JDialog
		if(_dialog instanceof JDialog)					((JDialog)_dialog).setLocationRelativeTo(c);
		// JInternalFrame/JFrame
		else {
			// Finds the nearest JInternalFrame or JDesktopPane at or above c. It is used only to
			// check that c sits inside something that is showing.
			Container child = null;
			if(c != null) {
				if(c instanceof JInternalFrame)
					child = (JInternalFrame)c;
				else {
					child = c.getParent();
				while(child != null) {
					if((child instanceof JInternalFrame || child instanceof JDesktopPane))
						break;
					child = child.getParent();
				}
				}
			}
			
			// Centres on the screen, for example a 400x300 window on a 1920x1080 screen lands at
			// (760, 390).
			if(c == null || !c.isShowing() || child == null || !child.isShowing()) { // if have no parent to center on
				Dimension frameSize = _dialog.getSize();					
				Toolkit kit = _dialog.getToolkit();
				Dimension wndSize = kit.getScreenSize();
				_dialog.setLocation((wndSize.width - frameSize.width) / 2, (wndSize.height - frameSize.height) / 2);
			}
			else {
				Dimension size = c.getSize();
				Point pt = c.getLocationOnScreen();
								
				// we must center the frame taking care not to go off-screen
				Rectangle bounds = _dialog.getBounds();
				// Centres over c, with >> 1 halving the difference. For example, c at (100,100)
				// sized 600x400 and a 200x100 dialog give (300, 250).
				int xCoord = pt.x + ((size.width - bounds.width) >> 1);
				int yCoord = pt.y + ((size.height - bounds.height) >> 1);
				// locate off-screen ?
				Dimension screenSize = _dialog.getToolkit().getScreenSize();
				// If the bottom edge would pass the screen, the dialog is pinned to the bottom and
				// moved beside c instead. For example, on a 1920x1080 screen, c at (100,800) sized
				// 600x400 and a 300-high, 200-wide dialog give y = 780, and x = 700 because c
				// starts in the left half.
				if(yCoord + bounds.height > screenSize.height) {
					yCoord = screenSize.height - bounds.height;
					xCoord = pt.x < (screenSize.width >> 1) ? pt.x + size.width : pt.x - bounds.width;
				}
				if(xCoord + bounds.width > screenSize.width) xCoord = screenSize.width - bounds.width;
				// These clamps run after the right-edge check, so a dialog wider or taller than
				// the screen ends up at 0.
				if(xCoord < 0)		xCoord = 0;
				if(yCoord < 0)		yCoord = 0;
				_dialog.setLocation(xCoord, yCoord);
			}
		}
	}
	public void center() { setLocationRelativeTo(_owner); }

	public void setJMenuBar(JMenuBar menubar) {
		if(_dialog instanceof JDialog)					((JDialog)_dialog).setJMenuBar(menubar);
		else if(_dialog instanceof JFrame)				((JFrame)_dialog).setJMenuBar(menubar);
		else if(_dialog instanceof JInternalFrame)		((JInternalFrame)_dialog).setJMenuBar(menubar);
	}	
	public void dispose() {
		if(_dialog instanceof Window)					((Window)_dialog).dispose();
		else if(_dialog instanceof JInternalFrame)		((JInternalFrame)_dialog).dispose();
		// _ownerListener is set only when _owner is a JInternalFrame, which makes this cast hold.
		if(_ownerListener != null)						((JInternalFrame)_owner).removeInternalFrameListener(_ownerListener);
	}	
	public void setSize(int x, int y) { _dialog.setSize(x, y); }
	public void setSize(Dimension dim) { _dialog.setSize(dim); }
	/**
	 * A JFrame-backed wrapper is left unchanged here.
	 */
	public void setResizable(boolean resizable) {
		if(_dialog instanceof JDialog)					((JDialog)_dialog).setResizable(resizable);
		else if(_dialog instanceof JInternalFrame)		((JInternalFrame)_dialog).setResizable(resizable);
	}
	public Dimension getMinimumSize() { return _dialog.getMinimumSize(); }

	public static void showMessageDialog(Component f, Object message, String title, int messageType) {
		if(f instanceof JInternalFrame)
			JOptionPane.showMessageDialog(f, message, title, messageType);
		else
			JOptionPane.showMessageDialog(f, message, title, messageType);
	}
	/**
	 * Returns JOptionPane's code for the button pressed, such as YES_OPTION, or CLOSED_OPTION if
	 * the dialog is closed.
	 */
	public static int showConfirmDialog(Component f, Object message, String title, int optionType, int messageType) {
		if(f instanceof JInternalFrame)
			return JOptionPane.showConfirmDialog(f, message, title, optionType, messageType);
		return JOptionPane.showConfirmDialog(f, message, title, optionType, messageType);
	}
	public static Object showInputDialog(Component f, Object message, String title, int messageType) {
		if(f instanceof JInternalFrame)
			return JOptionPane.showInputDialog(f, message, title, messageType);
		return JOptionPane.showInputDialog(f, message, title, messageType);
	}
	/**
	 * Shows a choice among selectionValues, with initialSelectionValue preselected, and returns
	 * the chosen value, or null when cancelled.
	 */
	public static Object showInputDialog(Component f, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
		if(f instanceof JInternalFrame)
			return JOptionPane.showInputDialog(f, message, title, messageType, icon, selectionValues, initialSelectionValue);
		return JOptionPane.showInputDialog(f, message, title, messageType, icon, selectionValues, initialSelectionValue);
	}
}
