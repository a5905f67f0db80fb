/*
 * Rotates the unlocked selected components by an angle picked on a slider in a reusable dialog,
 * pivoting about the mean of their rotation centers. The slider listener turns each slider change
 * into a delta in radians against the running total in _rot_val, so objects turn only by the
 * amount the slider moved. Vectorial shapes that cannot rotate are first replaced in the graph by
 * an LxCustomShape, and the links that touched them are reattached. Each change is one undo edit.
 * recalcEnabled decides whether the action can be offered for the current selection.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxCustomShape;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxRotatable;
import com.gardaria.jloox.LxVectorial;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Rotate selected objects around the mean of their centers
 **/
final class RotateDialogAction
extends AbstractDialogAction
implements Constants, SelectionEnabled 
{
  private static final String ACTION = "rotate-dialog";
  private static final String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_MESSAGE = ACTION + "Message";
  private static final String ANGLE_STR = ACTION + "AngleLabel";

  /**
   * True while _reset moves the slider back to 0, so that change updates _rot_val but rotates
   * nothing.
   */
  private boolean _reseting = false;
  /**
   * Angle in radians that the slider has already applied; each change rotates only by the
   * difference from it.
   */
  private double _rot_val = 0;
  private JSlider _angle = null;

  /***************************************************
   * 
   * 
   *
   * Public Methods
   * 
   * 
   * 
   */
  public RotateDialogAction(LxAbstractGraph g) {
    // The last argument is false, unlike SaveAsAction, which passes true for the same position.
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/rotate.gif", false);
    super._graph = g;
  } // end RotateDialogAction
  
  public void processAction(ActionEvent e) {
    // Later invocations reuse the built dialog: it is shown again and the slider is set back to 0
    // with _reseting raised, so objects keep their rotation and the slider becomes a fresh
    // baseline.
    if (super._dialog != null) {
      super._dialog.show();
      super._focusButton.requestFocus();
      _reseting = true;
      _reset();
      _reseting = false;
      return;
    }

    final String str = Resources.get(ANGLE_STR)+" ";
    final JLabel l = new JLabel(str+"0");
    // Degrees from -180 to 180, starting at 0, with ticks every 90 and 45.
    _angle = new JSlider(JSlider.HORIZONTAL, -180, 180, 0);
    _angle.setPaintTicks(true);
    _angle.setMajorTickSpacing(90);
    _angle.setMinorTickSpacing(45);
    _angle.setPaintLabels(true);
    _angle.addChangeListener(new ChangeListener() {
       public void stateChanged(ChangeEvent e) {
          l.setText(str + _angle.getValue());
          double a = _angle.getValue()*Math.PI/180;
          // Example: moving from 30 to 45 degrees gives a of about 0.785, _rot_val was about
          // 0.524, so rot_val is about 0.262 (15 degrees) and _rot_val becomes 0.785.
          double rot_val = a - _rot_val;
          _rot_val += rot_val;
          
          // If we are resetting the rotation, no need to do
          // anything else
          if (_reseting)
            return;

          // No angle change means nothing to rotate and no undo edit is opened.
          if (rot_val == 0)
            return;

          LxComponent[] selection = _graph.getUnlockedSelectedObjects();

          // Compute the mean of the centers of the selection
          double rot_x = 0;
          double rot_y = 0;
          int count = 0;
          int nb = 0;
          for (int i = 0; i < selection.length; i++) {
            LxComponent c = selection[i];

            if (c == null)
              continue;
            // nb counts non-null entries and decides below whether non-rotatable objects move
            // their centers.
            ++nb;

            if (c instanceof LxRotatable) {
              Point2D p = ((LxRotatable)c).getRotationCenter();
              rot_x += p.getX();
              rot_y += p.getY();
              ++count;
            }
            else {
              rot_x += c.getCenterX();
              rot_y += c.getCenterY();
              ++count;
            }
          }
          // Example: centers (0,0) and (10,4) give the pivot (5,2).
          rot_x /= count;
          rot_y /= count;
          // with several objects, those that cannot rotate turn their centers about the mean center
          boolean rotateCenters = nb > 1;
          Point2D.Double rot_center = new Point2D.Double(rot_x, rot_y);
          
          // Everything between here and finishUndoEdit, including shape replacement, is recorded
          // as a single undo step.
          _graph.startUndoEdit("rotate selection");

          for (int i = 0; i < selection.length; i++) {
            LxComponent c = selection[i];
            // Links are skipped here; they follow the handles of the shapes they join.
            if (c.isLocked() || c instanceof LxAbstractLink)
              continue;
            
            // A vectorial shape that cannot rotate is rebuilt as an LxCustomShape, which is then
            // rotated below in its place.
            if (c instanceof LxVectorial && !(c instanceof LxRotatable)) {
              LxVectorial v = (LxVectorial)c;
              c = new LxCustomShape(v);
              
              LxAbstractLink[] links = _getLinks(v);
              LxHandle[] h1 = null;
              LxHandle[] h2 = null;
              if (links != null) {
                h1 = new LxHandle[links.length];
                h2 = new LxHandle[links.length];
                for (int j = 0; j < links.length; j++) {
                  h1[j] = links[j].getHandle1();
                  h2[j] = links[j].getHandle2();
                  // Handle 1 is checked first; handle 2 is remapped only when handle 1 does not
                  // belong to v. The new handle is taken at the same index the old one had on v.
                  if (h1[j].getComponent() == v)
                    h1[j] = c.getHandle(h1[j].getComponent().getHandleIndex(h1[j]));
                  else if (h2[j].getComponent() == v)
                    h2[j] = c.getHandle(h2[j].getComponent().getHandleIndex(h2[j]));
                }
              }
              
              // The new shape takes v's index so stacking order is kept.
              int index = _graph.getComponentIndex(v);
              _graph.remove(v);
              _graph.add(c, index);
              
              // The replacement is reselected so it stays part of the selection.
              c.setSelected(true);
              // Links are rebound after v is gone so they point at handles of the new shape.
              if (links != null) {
                for (int j = 0; j < links.length; j++) {
                  links[j].setHandles(h1[j], h2[j]);
                }
              }
            }
              
            // Rotatable objects turn about the pivot; others only have their center moved, and
            // only when more than one object is selected.
            if (c instanceof LxRotatable) {
              ((LxRotatable)c).rotate(rot_val, rot_x, rot_y);
            } 
          	else if (rotateCenters)
          	  c.rotateCenter(rot_val, rot_center);
          }
          _graph.finishUndoEdit();
       }
    });

    JPanel panel = new JPanel();
    JPanel box = new JPanel();
    box.setLayout(new BorderLayout());
    box.add(l, BorderLayout.NORTH);
    box.add(_angle, BorderLayout.CENTER);
    // Caps the height at the preferred height so the vertical glue centers the slider instead of
    // stretching it.
    box.setMaximumSize(new Dimension(box.getMaximumSize().width, box.getPreferredSize().height));
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(stdBorder);
    panel.add(Box.createVerticalGlue());
    panel.add(box);
    panel.add(Box.createVerticalGlue());
    // Built once with a reset button; _reset restores the slider.
    super._createDialog(super._graph, Resources.get(DIALOG_TITLE), panel, Resources.get(DIALOG_MESSAGE), RESET_BUTTON);
  } // end processActon

  
  // Reset the actions before actually showing the dialog
  protected void _reset() { 
    // Fires the slider's change listener, which updates _rot_val and the label.
    _angle.setValue(0);
  } // end _reset
  
  
  // Get the links associated with a component
  private LxAbstractLink[] _getLinks(LxComponent c) {
    // Scans every component of the graph; returns null rather than an empty array when no link
    // touches c.
    Vector res = null;
    int nb = _graph.getComponentCount();
    for (int i = 0; i < nb; i++) {
      LxComponent l = _graph.getComponent(i);
      if (l instanceof LxAbstractLink) {
        LxAbstractLink al = (LxAbstractLink)l;
        if (al.getHandle1().getComponent() == c || al.getHandle2().getComponent() == c) {
          if (res == null)
            res = new Vector();
          res.add(al);
        }
      }
    }
    
    return res == null ? null : (LxAbstractLink[])res.toArray(new LxAbstractLink[res.size()]);
  } // end _getLinks  


  /** @inheritDoc */
  public void recalcEnabled(LxComponent source) {
    int nb = _graph.getUnlockedSelectedObjectCount();

    // A single object qualifies only if it can rotate or can be converted to a custom shape; two
    // or more always enable the action.
    if (nb == 1) {
      LxComponent c = _graph.getUnlockedSelectedObjects()[0];
      setEnabled(c instanceof LxRotatable || c instanceof LxVectorial);
    }
    else
    	setEnabled(nb > 1);
  } // end recalcEnabled
} // end RotateDialogAction
