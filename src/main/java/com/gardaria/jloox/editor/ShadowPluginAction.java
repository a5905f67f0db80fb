/*
 * Dialog-driven editor that gives the selected object of a graph a dropped shadow: a duplicate,
 * offset behind the original and grouped with it. processAction builds the dialog once, loading a
 * template graph from ShadowEditor.jlx whose named components (NORMAL, SHADOW, direction and depth
 * buttons, color and font buttons) form the controls. VariableAdapter turns direction and depth
 * choices into an x/y offset and previews it by moving the SHADOW template. The Update button
 * reads an existing shadow group back into the templates. The Apply button writes the templates'
 * styles and the offset onto the selection, first creating and grouping the shadow copy if the
 * object is not grouped yet.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAttributesAdapter;
import com.gardaria.jloox.LxAttributesEvent;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxMouseAdapter;
import com.gardaria.jloox.LxMouseEvent;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxStyle;
import com.gardaria.jloox.LxVariableEvent;
import com.gardaria.jloox.LxVariableListener;
import com.gardaria.jloox.LxView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public final class ShadowPluginAction extends LxAbstractAction implements Constants {
  /**
   * Resource keys; ACTION names this action and the others are looked up through Resources for the
   * dialog title and button labels.
   */
  private static final String ACTION          = "droppedshadow-dialog";
  private static final String DIALOG_TITLE    = "droppedshadow-dialogTitle";
  private static final String APPLY_STR       = "droppedshadow-dialogApplyLabel";
  private static final String UPDATE_STR      = "droppedshadow-dialogUpdateLabel";
  private static final String CLOSE_STR       = "droppedshadow-dialogCloseLabel";

  JLooxMaker             _jlm          = null;
  private LxAbstractView _view;
  LxAbstractGraph        _graph;
  DialogFrame            _frame;
  private JScrollPane    _scrollpane;
  LxGraph                _graphpanel;
  private LxView         _viewpanel;
  /**
   * Text row inside the preview view, shown only while the selection is a text object; its content
   * is what Apply writes into both text elements.
   */
  JTextField             _text;
  private int            _count        = 0;
  /**
   * Set by the item listener on each selection change and read by Apply to decide whether fonts
   * and text may be cast to LxAbstractText and changed.
   */
  private boolean        bTextVisible  = false;

  TextDialogAction       _action       = null;
  /**
   * Font that Apply puts on text elements; replaced by the selected text's font whenever the item
   * listener sees a text selection.
   */
  Font                   _font         = null;

  /**
   * Selection listener on the main graph; added each time the dialog is shown and removed when the
   * dialog window or internal frame closes.
   */
  ItemListener           _itemListener = null;

  /**
   * Single shared instance that holds the current shadow direction and depth; Apply reads its
   * offset.
   */
  VariableAdapter        variableListener;

  /**
   * _font starts as the graph's default font so Apply has a font even if no text object was ever
   * selected.
   */
  public ShadowPluginAction(LxAbstractGraph graph, LxAbstractView view, JLooxMaker jlm) {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/toolicon.gif", false);
    _graph = graph;
    _view = view;
    _jlm = jlm;
    _font = _graph.getDefaultFont();
  }

  // Copies the selected object's attributes and shadow offset into the editor templates
  private void update(LxComponent component) {
    LxElement foregroundElement = null;
    LxElement shadowElement = null;

    // Acts only on exactly one selected object; with several selected, the templates keep their
    // current values.
    if (_graph.getSelectedObjectCount() == 1) {
      boolean bGrouped = (component instanceof LxAbstractGroup);

      if (component instanceof LxAbstractGroup) {
        foregroundElement = (LxElement) (((LxAbstractGroup) component).getComponent("FOREGROUND_ELEMENT"));
        shadowElement = (LxElement) (((LxAbstractGroup) component).getComponent("SHADOW_ELEMENT"));
        // A group holding neither named part is not treated as a shadow group, so nothing is
        // copied.
        if ((foregroundElement == null) && (shadowElement == null)) {
          return;
        }
      } else {
        // A plain object has no shadow yet, so only the NORMAL template is filled; the shadow
        // template, direction and depth keep their previous values.
        foregroundElement = (LxElement) (component);
        shadowElement = null;
      }

      // These names come from the template graph loaded in processAction, so update can only run
      // after that graph has been built.
      LxElement normalTemplate = (LxElement) (_graphpanel.getComponent("NORMAL"));
      LxElement shadowTemplate = (LxElement) (_graphpanel.getComponent("SHADOW"));
      LxMultiState depthState = (LxMultiState) (_graphpanel.getComponent("SHADOW_DEPTH"));

      normalTemplate.setPaint(foregroundElement.getPaint());
      normalTemplate.setTransparency(foregroundElement.getTransparency());
      normalTemplate.setLineColor(foregroundElement.getLineColor());
      normalTemplate.setLineDashes(foregroundElement.getLineDashes());
      normalTemplate.setLineThickness(foregroundElement.getLineThickness());

      if (bGrouped) {
        normalTemplate.setLineThickness(foregroundElement.getLineThickness());

        shadowTemplate.setPaint(shadowElement.getPaint());
        shadowTemplate.setTransparency(shadowElement.getTransparency());
        shadowTemplate.setLineColor(shadowElement.getLineColor());
        shadowTemplate.setLineDashes(shadowElement.getLineDashes());
        shadowTemplate.setLineThickness(shadowElement.getLineThickness());

        // Worked example: shadow at x=105, foreground at x=100 gives decalx=5, which the clamp
        // below reduces to depth 3.
        int decalx = Math.abs((int)(shadowElement.getX() - foregroundElement.getX()));
        int decaly = Math.abs((int)(shadowElement.getY() - foregroundElement.getY()));

        // The x distance wins when it is non-zero, so an offset of (2, 5) yields depth 2; y is
        // used only for purely vertical shadows.
        int decal  = (decalx > 0 ) ? decalx : decaly;

        if (decal > 3) {
          decal = 3;
        }
        if (decal < 1) {
          decal = 1;
        }

        int _decalx = (int)(shadowElement.getX() - foregroundElement.getX());
        int _decaly = (int)(shadowElement.getY() - foregroundElement.getY());

        // Only the sign of each difference is kept, giving a direction in -1..1 per axis; with the
        // example above xx=1 and yy=0.
        int xx = (_decalx >= 1) ? 1 : ((_decalx <= -1) ? -1 : 0);
        int yy = (_decaly >= 1) ? 1 : ((_decaly <= -1) ? -1 : 0);

        variableListener.setDirX(xx);
        variableListener.setDirY(yy);

        variableListener.setDepth(decal);
        // The multi-state index is zero-based, so depths 1..3 map to states 0..2.
        depthState.setValue(decal - 1);
        // Moves the SHADOW template so the preview matches the offset just read; for the example
        // the template sits 3 pixels right of NORMAL.
        variableListener.showDecal();
      }
    }

  }

  /**
   * The first call builds the dialog and wires every control; later calls reuse it and only
   * refresh from the selection, re-register the item listener and show the dialog again.
   */
  public void processAction(ActionEvent evt) {
    if (_frame == null) {
      JInternalFrame internalFrame = Util.getInternalFrame(_graph);

      // The dialog is owned by the internal frame holding the graph when there is one, otherwise
      // by the container of the graph's first view.
      _frame = (internalFrame == null) ? new DialogFrame(_graph.getView(0).getParent(),
          Resources.getMessage(DIALOG_TITLE, 1.0f), false) : new DialogFrame(internalFrame,
          Resources.getMessage(DIALOG_TITLE, 1.0f), false);

      _graphpanel = new LxGraph();
      _viewpanel = (LxView) (_graphpanel.addView());

      _viewpanel.setPreferredSize(new Dimension(600, 400));
      _viewpanel.setEditMode(1);
      _viewpanel.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      _viewpanel.setDoubleBuffered(true);
      // Every named component looked up later in this class comes from this file; a missing name
      // would make the lookup return nothing.
      _graphpanel.read(Resources.getURL("com/gardaria/jloox/editor/images/ShadowEditor.jlx"));

      _scrollpane = new JScrollPane(_viewpanel);
      // The 15-character placeholder fixes the field's preferred width before it is hidden and
      // placed at fixed coordinates in the view.
      _text = new JTextField("012345678901234");
      _text.setSize(_text.getPreferredSize());
      _text.setLocation(110, 140);
      _text.setVisible(false);
      _viewpanel.add(_text);

      JPanel buttonPanel = new JPanel();
      AbstractButton applyButton = new JButton(Resources.get(APPLY_STR));
      buttonPanel.add(applyButton);
      AbstractButton updateButton = new JButton(Resources.get(UPDATE_STR));
      buttonPanel.add(updateButton);
      AbstractButton closeButton = new JButton(Resources.get(CLOSE_STR));
      buttonPanel.add(closeButton);

      _viewpanel.fitToGraph(0, 0);

      _frame.getContentPane().add(_scrollpane, BorderLayout.NORTH);
      _frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      _frame.pack();
      _frame.center();

      // Done after pack, when the button panel has its laid-out width, so the template background
      // spans the dialog.
      LxComponent background = _graphpanel.getComponent("BACKGROUND");
      background.setWidth(buttonPanel.getWidth());

      // Both dialog kinds detach the selection listener on closing, so the main graph stops
      // updating the hidden dialog.
      if (_frame.getDialog() instanceof Window) {
        ((Window) _frame.getDialog()).addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent e) {
            if (_itemListener != null) {
              _graph.removeItemListener(_itemListener);
            }
          }

          public void windowClosing(WindowEvent e) {
            if (_itemListener != null) {
              _graph.removeItemListener(_itemListener);
            }
          }
        });
      } else if (_frame.getDialog() instanceof JInternalFrame) {
        ((JInternalFrame) _frame.getDialog()).addInternalFrameListener(new InternalFrameAdapter() {
          public void internalFrameClosed(InternalFrameEvent e) {
            if (_itemListener != null) {
              _graph.removeItemListener(_itemListener);
              System.out.println("JInternalFrame internalFrameClosed removeItemListener");
            }
          }

          public void internalFrameClosing(InternalFrameEvent e) {
            if (_itemListener != null) {
              _graph.removeItemListener(_itemListener);
              System.out.println("JInternalFrame internalFrameClosing removeItemListener");
            }
          }
        });
      }

      _itemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          LxElement theText = null;
          LxComponent component = (LxComponent) evt.getItem();

          boolean bGrouped = (component instanceof LxAbstractGroup);

          // Reset on every event so a non-text selection hides the text controls left over from a
          // previous text selection.
          bTextVisible = false;

          if (bGrouped) {
            theText = (LxElement) (((LxAbstractGroup) component).getComponent("FOREGROUND_ELEMENT"));
            LxElement theText2 = (LxElement) (((LxAbstractGroup) component).getComponent("SHADOW_ELEMENT"));
            // A group counts as text only if both its foreground and shadow are text elements,
            // since Apply casts both.
            if ((theText instanceof LxAbstractText) && (theText2 instanceof LxAbstractText)) {
              bTextVisible = true;
            }
          } else {
            theText = (LxElement) (component);
            if (theText instanceof LxAbstractText) {
              bTextVisible = true;
            }
          }

          _graphpanel.getComponent("TEXT_LABEL").setVisible(bTextVisible);
          _graphpanel.getComponent("FONT").setVisible(bTextVisible);
          _text.setVisible(bTextVisible);

          // Loads the selected text and its font so Apply starts from the object's current values;
          // otherwise the row is emptied.
          if (bTextVisible) {
            _text.setText(((LxAbstractText) (theText)).getText());
            _font = ((LxAbstractText) (theText)).getFont();
          } else {
            _text.setText("");
          }
        }
      };

      // Created before the text controls are hidden and before the direction and depth buttons are
      // wired; each of them reports to this one adapter.
      variableListener = new VariableAdapter();
      _graphpanel.getComponent("TEXT_LABEL").setVisible(false);
      _graphpanel.getComponent("FONT").setVisible(false);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_N")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_NE")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_E")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_SE")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_S")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_SO")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_O")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_NO")).addVariableListener(variableListener);
      ((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DEPTH")).addVariableListener(variableListener);

      LxComponent shadowColorButton = (LxAbstractDyno) (_graphpanel.getComponent("SHADOW_COLOR"));
      LxComponent foregroundColorButton = (LxAbstractDyno) (_graphpanel.getComponent("FOREGROUND_COLOR"));

      LxMouseAdapter colorListener = new LxMouseAdapter() {
        public void mouseReleased(LxMouseEvent evt) {
          LxRectangle template;

          // One listener serves both color buttons; the button name picks the template, and any
          // name but FOREGROUND_COLOR edits SHADOW.
          if (((LxPushButton) evt.getLxComponent()).getName().compareTo("FOREGROUND_COLOR") == 0) {
            template = (LxRectangle) (_graphpanel.getComponent("NORMAL"));
          } else {
            template = (LxRectangle) (_graphpanel.getComponent("SHADOW"));
          }

          // The attributes dialog opens only if the mouse is released inside the button, so
          // dragging off the button cancels.
          if (evt.getLxComponent().contains(evt.getX(), evt.getY())) {
            LxAttributesPanel attributesPanel = new LxAttributesPanel();
            Dialog dialog = LxAttributesPanel.createDialog(_frame.getDialog(), "Graphic attributes", attributesPanel);
            // The panel opens on the template's current style so edits start from what the preview
            // shows.
            attributesPanel.setStyle((LxStyle) (template.getStyle()));
            attributesPanel.addAttributesListener(new LxAttributesAdapter() {
              public void applyAttributes(LxAttributesEvent evt) {
                // Copies all five attributes from the panel into the template on any change,
                // keeping the template in step with the panel.
                template.setPaint(((LxAttributesPanel) (evt.getSource())).getPaint());
                template.setTransparency(((LxAttributesPanel) (evt.getSource())).getTransparency());
                template.setLineColor(((LxAttributesPanel) (evt.getSource())).getLineColor());
                template.setLineDashes(((LxAttributesPanel) (evt.getSource())).getLineDashes());
                template.setLineThickness(((LxAttributesPanel) (evt.getSource())).getLineThickness());
              }

              // Every specific change event funnels into the full copy above.
              public void lineArrowsChanged(LxAttributesEvent evt) {
                applyAttributes(evt);
              }

              public void lineColorChanged(LxAttributesEvent evt) {
                applyAttributes(evt);
              }

              public void lineDashesChanged(LxAttributesEvent evt) {
                applyAttributes(evt);
              }

              public void lineThicknessChanged(LxAttributesEvent evt) {
                applyAttributes(evt);
              }

              public void paintChanged(LxAttributesEvent evt) {
                applyAttributes(evt);
              }

              public void transparencyChanged(LxAttributesEvent evt) {
                applyAttributes(evt);
              }
            });

            dialog.show();
          }
        }
      };

      shadowColorButton.addMouseListener(colorListener);
      foregroundColorButton.addMouseListener(colorListener);

      ((LxAbstractDyno) _graphpanel.getComponent("FONT")).addMouseListener(new ShadowFontButtonListener(this));

      // Disposing the frame fires the close listeners, which remove the selection listener.
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          if (_frame != null) {
            _frame.dispose();
          }
        }
      });

      // Reads the first selected object back into the templates; update itself ignores it unless
      // exactly one object is selected.
      updateButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          LxComponent component;
          if (_graph.getSelectedObjectCount() > 0) {
            component = _graph.getSelectedObject(0);
            if (component != null) {
              update(component);
            }
          }
        }
      });

      applyButton.addActionListener(new ActionListener() {
        // Positions the shadow at the foreground position plus the offset, then copies each
        // template's paint, transparency and line style onto the matching element.
        private void SetAttributes(LxElement foreground, LxElement shadow, String text) {
          if ((foreground != null) && (shadow != null)) {
            // Example: foreground at (100, 50) with offset (-2, 2) puts the shadow at (98, 52).
            shadow.setX(foreground.getX() + variableListener.getDecalX());
            shadow.setY(foreground.getY() + variableListener.getDecalY());

            LxElement normalTemplate = (LxRectangle) (_graphpanel.getComponent("NORMAL"));
            LxElement shadowTemplate = (LxRectangle) (_graphpanel.getComponent("SHADOW"));

            foreground.setPaint(normalTemplate.getPaint());
            foreground.setTransparency(normalTemplate.getTransparency());
            foreground.setLineColor(normalTemplate.getLineColor());
            foreground.setLineDashes(normalTemplate.getLineDashes());
            foreground.setLineThickness(normalTemplate.getLineThickness());

            shadow.setPaint(shadowTemplate.getPaint());
            shadow.setTransparency(shadowTemplate.getTransparency());
            shadow.setLineColor(shadowTemplate.getLineColor());
            shadow.setLineDashes(shadowTemplate.getLineDashes());
            shadow.setLineThickness(shadowTemplate.getLineThickness());

            if (bTextVisible) {
              // An empty text row leaves both texts unchanged rather than blanking them.
              if (text.length() > 0) {
                ((LxAbstractText) (foreground)).setText(text);
                ((LxAbstractText) (shadow)).setText(text);
              }
            }
          }
        }

        public void actionPerformed(ActionEvent evt) {
          LxElement foregroundElement = null;
          LxElement shadowElement = null;
          // read before the selection changes below, which rewrites the text row
          String text = _text.getText();

          if (_graph.getSelectedObjectCount() == 1) {
            LxComponent component = _graph.getSelectedObject(0);
            // Kept so the new group takes the original object's name.
            String name = component.getName();

            if (component instanceof LxAbstractGroup) {
              foregroundElement = (LxElement) (((LxAbstractGroup) component).getComponent("FOREGROUND_ELEMENT"));
              shadowElement = (LxElement) (((LxAbstractGroup) component).getComponent("SHADOW_ELEMENT"));
              // Both halves of an existing text group get the same font so the shadow text matches
              // the foreground in size.
              if (bTextVisible) {
                ((LxAbstractText) (foregroundElement)).setFont(_font);
                ((LxAbstractText) (shadowElement)).setFont(_font);
              }
            } else { // not grouped yet
              if (bTextVisible) {
                ((LxAbstractText) (component)).setFont(_font);
              }
              // The selected object becomes the foreground; its copy, pasted and then selected,
              // becomes the shadow.
              foregroundElement = (LxElement) (_graph.getSelectedObject(0));
              foregroundElement.setName("FOREGROUND_ELEMENT");

              _graph.copySelection();
              _graph.pasteFromClipboard();
              shadowElement = (LxElement) (_graph.getSelectedObject(0));
              shadowElement.setName("SHADOW_ELEMENT");

              // Called on the foreground before grouping; within the group the shadow is added
              // first and the foreground second.
              _graph.stepUp(foregroundElement);
              LxGroup group2 = new LxGroup();
              group2.setName(name);
              group2.add(shadowElement);
              group2.add(foregroundElement);
              _graph.add(group2);

              // Selecting the new group replaces the selection; the text was read beforehand for
              // that reason.
              group2.setSelected(true);
            }

            // Runs for both branches, so a fresh group and an existing one get the same styling
            // and offset.
            SetAttributes(foregroundElement, shadowElement, text);
          }
        }
      });
    }

    // Runs on every call, so reopening the dialog reflects the current selection.
    if (_graph.getSelectedObjectCount() > 0) {
      LxComponent component = _graph.getSelectedObject(0);
      if (component != null) {
        update(component);
        // the text row follows this selection, not the last one seen while the dialog was open
        _itemListener.itemStateChanged(new ItemEvent(_graph, ItemEvent.ITEM_STATE_CHANGED, component, ItemEvent.SELECTED));
      }
    }

    // Registered on each show and removed on each close.
    if (_itemListener != null) {
      _graph.addItemListener(_itemListener);
    }

    _frame.setVisible(true);
  }

  /**
   * Holds the direction (xx, yy in -1..1) and depth, and derives the offset from them; starts at
   * offset (1, 1) with depth 1.
   */
  class VariableAdapter implements LxVariableListener {
    int decalx = 1;
    int decaly = 1;
    int depth  = 1;
    int xx     = 1;
    int yy     = 1;

    public int getDecalX() {
      return decalx;
    }

    public void setDirX(int _xx) {
      xx = _xx;
    }

    public int getDecalY() {
      return decaly;
    }

    public void setDirY(int _yy) {
      yy = _yy;
    }

    public void setDepth(int _depth) {
      depth = _depth;
    }

    /**
     * Offset is direction times depth, e.g. direction (-1, 1) at depth 3 gives (-3, 3), and the
     * SHADOW template moves to NORMAL's position plus that offset.
     */
    public void showDecal() {
      decalx = xx * depth;
      decaly = yy * depth;

      int x1 = (int) (_graphpanel.getComponent("NORMAL").getX());
      int y1 = (int) (_graphpanel.getComponent("NORMAL").getY());

      int x2 = x1 + decalx;
      int y2 = y1 + decaly;

      _graphpanel.getComponent("SHADOW").setX(x2);
      _graphpanel.getComponent("SHADOW").setY(y2);
    }

    public void valueChanged(LxVariableEvent evt) {
      LxComponent source = (LxComponent) (evt.getSource());
      double p = evt.getVariable().toPercent();

      if (source.getName().compareTo("SHADOW_DEPTH") == 0) {
        // Maps the depth control's value to a depth, e.g. p of 0.0, 0.5 and 1.0 give depths 1, 2
        // and 3, matching the state index set in update.
        depth = (int) (p * 2.0 + 1.0);
      }

      // A direction button takes effect only when its variable reads 0.0; each sets a fixed
      // direction, e.g. SHADOW_DIRECTION_N gives (0, 1) and SHADOW_DIRECTION_O gives (1, 0).
      if (source.getName().compareTo("SHADOW_DIRECTION_N") == 0) {
        if (p == 0.0) {
          xx = 0;
          yy = 1;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_NE") == 0) {
        if (p == 0.0) {
          xx = -1;
          yy = 1;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_E") == 0) {
        if (p == 0.0) {
          xx = -1;
          yy = 0;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_SE") == 0) {
        if (p == 0.0) {
          xx = -1;
          yy = -1;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_S") == 0) {
        if (p == 0.0) {
          xx = 0;
          yy = -1;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_SO") == 0) {
        if (p == 0.0) {
          xx = 1;
          yy = -1;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_O") == 0) {
        if (p == 0.0) {
          xx = 1;
          yy = 0;
        }
      }
      if (source.getName().compareTo("SHADOW_DIRECTION_NO") == 0) {
        if (p == 0.0) {
          xx = 1;
          yy = 1;
        }
      }
      // Recomputes the offset and moves the preview after any control change, including ones that
      // changed nothing.
      showDecal();
    }
  }
}
