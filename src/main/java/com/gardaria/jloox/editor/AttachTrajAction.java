/*
 * Attaches the graph's unlocked selection to a trajectory component, setting a start position, an
 * increment and a horizontal and vertical offset. The trajectory is chosen in a grab mode. The
 * grab button hides and deselects the selection, shows a crosshair cursor on the first view and
 * installs a temporary ESC binding and a mouse listener. A click on a component then records it as
 * the trajectory, and _grabCleanUp undoes all of those changes. _apply checks the inputs and
 * writes the settings to every selected object, while _update reads them back from the first
 * selected object. Start and increment are shown as percentages and stored as fractions.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

final class AttachTrajAction extends AbstractDialogAction
implements Constants {
  private final static String ACTION = "attach-trajectory-dialog";
  private final static String DIALOG_TITLE = "attach-trajectory-dialogTitle";
  private final static String DIALOG_ERROR_TITLE = "attach-trajectory-dialogErrorTitle";
  private final static String NO_TRAJ_POSSIBLE_ERR = "attach-trajectory-dialogNoTrajectoryPossibleError";
  private final static String HOR_OFFSET_STR = "attach-trajectory-dialogHorizontalOffsetLabel";
  private final static String VER_OFFSET_STR = "attach-trajectory-dialogVerticalOffsetLabel";
  private final static String INC_STR = "attach-trajectory-dialogIncrementLabel";
  private final static String UNKNOWN_TRAJ_STR = "attach-trajectory-dialogUnknownTrajectoryLabel";
  private final static String TRAJ_STR = "attach-trajectory-dialogTrajectoryLabel";
  private final static String GRAB_TRAJ_STR = "attach-trajectory-dialogGrabTrajectoryLabel";
  private final static String START_POS_STR = "attach-trajectory-dialogStartPositionLabel";
  private final static String NO_TRAJ_ERR = "attach-trajectory-dialogNoTrajectoryError";
  private final static String TRAJ_IN_SELECTION_ERR = "attach-trajectory-dialogTrajectoryInSelectionError";

  private final static KeyStroke ESC_KEY =
    KeyStroke.getKeyStroke((char)27);

  /**
   * The first view of the graph, fixed at construction; it is used for picking, the cursor and the
   * ESC binding during a grab.
   */
  LxAbstractView _view = null;

  JLabel _grab_label = new JLabel("                " + 
				       Resources.get(UNKNOWN_TRAJ_STR) +
				       "                ");
  
  private JNumberField _start_text = null;
  private JNumberField _inc_text = null;
  private JNumberField _hoff_text = null;
  private JNumberField _voff_text = null;

  /**
   * The chosen trajectory; it is set by a click, by _update or cleared when the component is
   * removed from the graph.
   */
  LxComponent _traj = null;

  /**
   * Non-null exactly while a grab is active; it holds the objects hidden at its start so they can
   * be restored.
   */
  private LxComponent[] _hidden = null;
  /**
   * Cursor saved at grab start. It stays non-null until the delayed restore in _grabCleanUp fires,
   * and while set it blocks a new grab.
   */
  private Cursor _cursor = null;
  /**
   * ESC action the view had before the grab, restored afterwards if there was one.
   */
  private ActionListener _old_action = null;


  // While grabbing, the component clicked in the view becomes
  // the trajectory

   private MouseListener _lstnr = new MouseAdapter() {
	public void mousePressed(MouseEvent e) {
	  // A click on empty space returns null and leaves grab mode active, so the user can click
	  // again.
	  LxComponent obj = _view.getLxComponentAt(e.getX(),
					       e.getY());
	  
	  if(obj != null) {
	    _grab_label.setText(obj + "");
	    _traj = obj;
	    // The new trajectory is deselected, and the grab ends right away so the hidden selection
	    // reappears.
	    _traj.setSelected(false);
	    _dialog.toFront();
	    _grabCleanUp();
	  }
	}
      };

  public AttachTrajAction(LxAbstractGraph graph) {
    super(ACTION, BLANK, BLANK, 
	  "com/gardaria/jloox/editor/images/attach_traj.gif", false);

    _graph = graph;

    _view = graph.getView(0);
  }

  public void processAction(ActionEvent e) {
    if(_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();

      _update();
      return;
    }

    JPanel main  = new JPanel();
    JPanel top   = new JPanel();
    JPanel bottom = new JPanel();

    JLabel start_label  = new JLabel(Resources.get(START_POS_STR) + ":");
    JLabel inc_label    = new JLabel(Resources.get(INC_STR) + ":");
    JLabel hoff_label   = new JLabel(Resources.get(HOR_OFFSET_STR) + ":");
    JLabel voff_label   = new JLabel(Resources.get(VER_OFFSET_STR) + ":");
    JLabel bottom_label = new JLabel(Resources.get(TRAJ_STR) + ":");

    GridBagLayout layout1 = new GridBagLayout();
    GridBagLayout layout2 = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    JButton grab_button =
      new JButton(Resources.get(GRAB_TRAJ_STR));

    // Start and increment are percentages: _apply divides them by 100 and _update multiplies by
    // 100.
    _start_text = new JNumberField(Resources.get(START_POS_STR),
				  false, 0.0, -100.0, 100.0);
    _inc_text = new JNumberField(Resources.get(INC_STR),
				  false, 10.0, -100.0, 100.0);
    _hoff_text = new JNumberField(Resources.get(HOR_OFFSET_STR),
				  false, 0.0, null, null);
    _voff_text = new JNumberField(Resources.get(VER_OFFSET_STR),
				  false, 0.0, null, null);

    // Registered once, when the dialog is first built. If the trajectory is deleted, _traj is
    // cleared so _apply reports the missing trajectory instead of using a removed component.
    _graph.addContainerListener(new LxContainerAdapter() {
	public void componentRemoved(LxContainerEvent e) {
	  if(e.getComponent() == _traj) {
	    _traj = null;
	    _grab_label.setText("                " + 
				Resources.get(UNKNOWN_TRAJ_STR) +
				"                ");
	  }
	}
      });

    grab_button.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  // Already active?
	  if(_cursor != null) return;
	  
	  // Grab all the selected things and make
	  // them invisible
	  
	  LxComponent[] sel = _graph.getUnlockedSelectedObjects();

	  // When the unlocked selection is as large as the whole graph, no other component is left to
	  // act as a trajectory, so the grab is refused.
	  if(sel.length == _graph.getComponentCount()) {
	    DialogFrame.showConfirmDialog(_dialog.getDialog(),
					  Resources.get(NO_TRAJ_POSSIBLE_ERR),
					  Resources.get(DIALOG_ERROR_TITLE),
					  JOptionPane.DEFAULT_OPTION,
					  JOptionPane.ERROR_MESSAGE);
	    
	    return;
	  }
	  
	  // Storing the selection marks the grab as active for _grabCleanUp.
	  _hidden = sel;

	  // The editor frame comes to the front so the next click lands in the view rather than the
	  // dialog.
	  Util.getFrame(_graph).toFront();

	  _view.requestFocus();

	  _cursor = _view.getCursor();
	  _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	  
	  // ESC cancels the grab without choosing a trajectory and brings the dialog back.
	  final ActionListener escListener = new ActionListener() {
	      public void actionPerformed(ActionEvent evt) {
		_grabCleanUp();

		_dialog.show();
		_dialog.requestFocus();
	      }
	    };
	  
	  // Grab the old ESC key behavior
	  
	  _old_action=_view.getActionForKeyStroke(ESC_KEY);
	  
	  // Set the new one ... temporarily
	  _view.registerKeyboardAction(escListener,
						   ESC_KEY,
						   JComponent.WHEN_IN_FOCUSED_WINDOW);
	    
	  // The selection is hidden and deselected for the whole grab. _grabCleanUp makes each object
	  // visible and selected again.
	  for(int i = 0; i < sel.length; i++) {
	    sel[i].setVisible(false);
	    sel[i].setSelected(false);
	  }

	  // The picking listener is attached last, after every other part of grab mode is in place.
	  _view.addMouseListener(_lstnr);
	}
      });
    
    // Constraints for start position label and text field

    top.setLayout(layout1);
    top.setBorder(AbstractDialogAction.stdHalfBorder);

    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.insets = AbstractDialogAction.stdInsets;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout1.setConstraints(start_label, constraints);
    top.add(start_label);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.CENTER;
    layout1.setConstraints(_start_text, constraints);
    top.add(_start_text);

    // Constraints for increment label and text field
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout1.setConstraints(inc_label, constraints);
    top.add(inc_label);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.CENTER;
    layout1.setConstraints(_inc_text, constraints);
    top.add(_inc_text);

    // Constraints for horizontal offset label and text field
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout1.setConstraints(hoff_label, constraints);
    top.add(hoff_label);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.CENTER;
    layout1.setConstraints(_hoff_text, constraints);
    top.add(_hoff_text);

    // Constraints for vertical offset label and text field
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout1.setConstraints(voff_label, constraints);
    top.add(voff_label);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.CENTER;
    layout1.setConstraints(_voff_text, constraints);
    top.add(_voff_text);

    // Stuff at the bottom
    bottom.setLayout(layout2);
    bottom.setBorder(AbstractDialogAction.stdHalfBorder);

    constraints.gridwidth = 1;
    layout2.setConstraints(bottom_label, constraints);
    bottom.add(bottom_label);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout2.setConstraints(_grab_label, constraints);
    bottom.add(_grab_label);

    layout2.setConstraints(grab_button, constraints);
    bottom.add(grab_button);

    // Here's what's put on the main panel
    main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
    main.add(top);
    main.add(Box.createVerticalStrut(6));
    main.add(bottom);

    _createDialog(_graph, Resources.get(DIALOG_TITLE), main,
		  null, APPLY_BUTTON | UPDATE_BUTTON);

    _update();
  }
  
  /**
   * Checks run in order: a trajectory exists, checkParts passes, the trajectory is not in the
   * selection, and every field holds a number. Any failure returns before an object is changed.
   */
  protected void _apply() {
    // Is the trajectory still around?
    if(_traj == null) {
      DialogFrame.showConfirmDialog(_dialog.getDialog(),
				    Resources.get(NO_TRAJ_ERR),
				    Resources.get(DIALOG_ERROR_TITLE),
				    JOptionPane.DEFAULT_OPTION,
				    JOptionPane.ERROR_MESSAGE);
      return;
    }      

    if(!checkParts()) return;


    LxComponent[] objs = _graph.getUnlockedSelectedObjects();

    // first check to make sure that the trajectory isn't part
    // of the selected components. This would be --bad--
    int i;
    
    // Attaching the trajectory to itself is refused with an error.
    for(i = 0; i < objs.length; i++) {
      if(_traj == objs[i]) {
	DialogFrame.showConfirmDialog(_dialog.getDialog(),
				      Resources.get(TRAJ_IN_SELECTION_ERR),
				      Resources.get(DIALOG_ERROR_TITLE),
				      JOptionPane.DEFAULT_OPTION,
				      JOptionPane.ERROR_MESSAGE);

	return;
      }
    }
    
    double x = _hoff_text.getValue();
    if(Double.isNaN(x)) return;
    
    double y = _voff_text.getValue();
    if(Double.isNaN(y)) return;

    double v = _start_text.getValue();
    if(Double.isNaN(v)) return;
    // Percent to fraction: a start of 25 becomes 0.25, and the increment follows the same rule.
    v /= 100.0;

    double inc = _inc_text.getValue();
    if(Double.isNaN(inc)) return;
    inc /= 100.0;

    // The same Point2D instance is passed to every selected object.
    Point2D.Double offset = new Point2D.Double(x, y);


    // apply the settings to all of the selected items
    for(i = 0; i < objs.length; i++) {
      LxComponent obj = objs[i];

      obj.setTrajectoryOffset(offset);
      obj.setTrajectoryIncrement(inc);
      obj.setTrajectory(_traj);

      // The step is applied after the trajectory is set, so each object is moved to the start
      // position on its new trajectory.
      obj.doTrajectoryStep(v);
    }
  }

  /**
   * Closing the dialog during a grab ends it, so hidden objects become visible again.
   */
  protected void _close() {
    _grabCleanUp();
  }


  /**
   * Only the first selected object is read. With an empty selection the fields and _traj keep
   * their previous values.
   */
  protected void _update() {
    LxComponent[] objs = _graph.getUnlockedSelectedObjects();
    // get the first item, update as necessary

    if(objs.length > 0) {
      LxComponent obj = objs[0];

      Point2D off = obj.getTrajectoryOffset();
      // A stored increment of 0.1 is shown as 10.
      double inc = 100.0 * obj.getTrajectoryIncrement();
      double start = 100.0 * obj.getTrajectoryStep();

      _start_text.setValue(start);
      _inc_text.setValue(inc);
      _hoff_text.setValue(off.getX());
      _voff_text.setValue(off.getY());

      // is there a trajectory set?
      if(obj.getTrajectory() != null) {
	// This replaces any trajectory grabbed but not yet applied with the first object's own
	// trajectory.
	_traj = obj.getTrajectory();
	_grab_label.setText(_traj + "");
      } else {
	_traj = null;
	_grab_label.setText("                " + 
			    Resources.get(UNKNOWN_TRAJ_STR) +
			    "                ");
      }
    }
  }

  /**
   * Safe to call when no grab is active: the mouse listener, ESC and _close all call it.
   */
  final void _grabCleanUp() {
    // Nothing to undo unless a grab is active
    if(_hidden == null) return;
    
    _view.removeMouseListener(_lstnr);

    // The original cursor comes back 500 ms later, and only then is _cursor cleared, so the grab
    // button stays blocked until the timer fires.
    Timer t = new Timer(500, new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  _view.setCursor(_cursor);
	  _cursor = null;
	}
      });
    
    t.setRepeats(false);
    t.start();
    
    // The temporary ESC binding is removed first, then the saved one is put back if it existed.
    _view.unregisterKeyboardAction(ESC_KEY);
    if(_old_action != null)
      _view.registerKeyboardAction(_old_action,
					       ESC_KEY,
					       JComponent.WHEN_IN_FOCUSED_WINDOW);
    
    // Unhide all _hidden objects
    for(int i = 0; i < _hidden.length; i++) {
      LxComponent myobj = _hidden[i];
	
      myobj.setVisible(true);
      myobj.setSelected(true);
    }

    // Clearing _hidden ends grab mode, so a second call returns at once.
    _hidden = null;
  }
}
