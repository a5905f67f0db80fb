/*
 * Builds and runs the slider dialog, which edits the sliders in the graph's unlocked selection or
 * wraps the selection in a new slider. processAction builds the dialog once and reuses it. The
 * orientation and anchor radio buttons write two shared flags, and a preview component repaints
 * from them. _update averages the selected sliders' settings into the dialog fields. _apply reads
 * those fields back and either edits every selected slider or, when none is selected, creates one.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractSlider;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxSlider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The value fields, colours, pattern, threshold and indicator controls and their getters and
 * setters come from AbstractValueAction; this class adds only the orientation and anchor controls.
 */
final class SliderDialogAction
  extends AbstractValueAction
  implements Constants
{
  private static final String ACTION = "create-slider-dialog";
  private static final String DIALOG_TITLE = "create-slider-dialogTitle";
  private static final String DIALOG_MESSAGE = "create-slider-dialogMessage";
  private static final String DIALOG_LEFT_STR = "create-slider-dialogLeftLabel";
  private static final String DIALOG_LEFT_TIP = "create-slider-dialogLeftTooltip";
  private static final String DIALOG_RIGHT_STR = "create-slider-dialogRightLabel";
  private static final String DIALOG_RIGHT_TIP = "create-slider-dialogRightTooltip";
  private static final String DIALOG_TOP_STR = "create-slider-dialogTopLabel";
  private static final String DIALOG_TOP_TIP = "create-slider-dialogTopTooltip";
  private static final String DIALOG_BOTTOM_STR = "create-slider-dialogBottomLabel";
  private static final String DIALOG_BOTTOM_TIP = "create-slider-dialogBottomTooltip";
  private static final String DIALOG_HOR_STR = "create-slider-dialogHorizontalLabel";
  private static final String DIALOG_HOR_TIP = "create-slider-dialogHorizontalTooltip";
  private static final String DIALOG_VER_STR = "create-slider-dialogVerticalLabel";
  private static final String DIALOG_VER_TIP = "create-slider-dialogVerticalTooltip";
  /**
   * Shared between the radio-button listeners, the preview painter and _apply, and kept across
   * dialog openings, so a reopened dialog starts from the last choice.
   */
  boolean _is_horiz = true;
  /**
   * True puts the indicator box and minimum at the left (horizontal) or top (vertical) end; false
   * puts them at the opposite end.
   */
  boolean _on_left = true;
  /**
   * Built once in processAction and reused, since _update selects them on every later call.
   */
  private JRadioButton _rightButton = null;
  private JRadioButton _leftButton = null;
  private JRadioButton _horiButton = null;
  private JRadioButton _vertButton = null;
  
  public SliderDialogAction(LxAbstractGraph g) {
    super(g, ACTION, "com/gardaria/jloox/editor/images/slider.gif");
    _graph = g;
  }
  
  /**
   * The first call builds the dialog; later calls only reshow it and refresh its fields from the
   * current selection.
   */
  public void processAction(ActionEvent evt) {
    if (_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
      return;
    } 
    
    // The panel is asked for first so the preview and radio buttons can be added around the
    // controls it already holds.
    JPanel upperPanel = _getPanel();
    JPanel buttonsPanel1 = new JPanel();
    JPanel imagePanel = new JPanel();
    // The preview reads _is_horiz and _on_left on every paint, so listeners only need to repaint
    // it. It draws a grey track with a half-length indicator box at the anchored end and a colour
    // swatch. The 0/1 and MINIMUM/MAXIMUM labels swap ends when the anchor is not at the left or
    // top.
    final JComponent sliderImage = new JComponent() { public final Color DYNOColor = new Color(0, 112, 208); public void drawLeftArrow(Graphics g, int x1, int x2, int y) { g.drawLine(x1, y, x2, y); g.drawLine(x1, y, x1 + 5, y - 3); g.drawLine(x1, y, x1 + 5, y + 3); } public void drawUpArrow(Graphics g, int x, int y1, int y2) { g.drawLine(x, y1, x, y2); g.drawLine(x, y1, x - 3, y1 + 5); g.drawLine(x, y1, x + 3, y1 + 5); } public void paint(Graphics g) { g.setFont(new Font("courier", Font.PLAIN, 12)); if (SliderDialogAction.this._is_horiz) { g.setColor(Color.lightGray); g.fillRect(66, 16, 96, 20); g.setColor(this.DYNOColor); g.fillRect(18, 20, 12, 12); g.setColor(Color.black); g.drawRect(66, 16, 96, 20); g.drawRect(18, 20, 12, 12); drawUpArrow(g, 24, 34, 82); drawUpArrow(g, 48, 34, 110); drawUpArrow(g, 66, 52, 138); drawUpArrow(g, 162, 52, 138); g.drawString("0.5", 38, 30); g.drawString("COLOR", 4, 94); g.drawString("VALUE", 18, 122); if (SliderDialogAction.this._on_left) { g.setColor(this.DYNOColor); g.fillRect(66, 18, 48, 16); g.setColor(Color.black); g.drawRect(66, 18, 48, 16); drawUpArrow(g, 98, 26, 110); drawUpArrow(g, 130, 38, 82); g.drawString("0", 63, 48); g.drawString("1", 159, 48); g.drawString("MINIMUM", 24, 150); g.drawString("MAXIMUM", 120, 150); g.drawString("INDICATOR", 74, 122); g.drawString("BOX", 119, 94); } else { g.setColor(this.DYNOColor); g.fillRect(114, 18, 48, 16); g.setColor(Color.black); g.drawRect(114, 18, 48, 16); drawUpArrow(g, 98, 38, 82); drawUpArrow(g, 130, 26, 110); g.drawString("1", 63, 48); g.drawString("0", 159, 48); g.drawString("MAXIMUM", 24, 150); g.drawString("MINIMUM", 120, 150); g.drawString("INDICATOR", 84, 122); g.drawString("BOX", 87, 94); }  } else { g.setColor(Color.lightGray); g.fillRect(16, 8, 20, 96); g.setColor(this.DYNOColor); g.fillRect(20, 140, 12, 12); g.setColor(Color.black); g.drawRect(16, 8, 20, 96); g.drawRect(20, 140, 12, 12); drawLeftArrow(g, 34, 100, 146); drawLeftArrow(g, 42, 100, 122); drawLeftArrow(g, 51, 93, 8); drawLeftArrow(g, 51, 93, 104); g.drawString("0.5", 16, 126); g.drawString("COLOR", 105, 150); g.drawString("VALUE", 105, 126); if (SliderDialogAction.this._on_left) { g.setColor(this.DYNOColor); g.fillRect(18, 8, 16, 48); g.setColor(Color.black); g.drawRect(18, 8, 16, 48); drawLeftArrow(g, 26, 85, 40); drawLeftArrow(g, 38, 108, 72); g.drawString("0", 41, 12); g.drawString("1", 41, 108); g.drawString("MINIMUM", 98, 12); g.drawString("MAXIMUM", 98, 108); g.drawString("INDICATOR", 90, 44); g.drawString("BOX", 113, 76); } else { g.setColor(this.DYNOColor); g.fillRect(18, 56, 16, 48); g.setColor(Color.black); g.drawRect(18, 56, 16, 48); drawLeftArrow(g, 38, 108, 40); drawLeftArrow(g, 26, 85, 72); g.drawString("1", 41, 12); g.drawString("0", 41, 108); g.drawString("MAXIMUM", 98, 12); g.drawString("MINIMUM", 98, 108); g.drawString("BOX", 113, 44); g.drawString("INDICATOR", 90, 76); }  }  } }
      ;

      sliderImage.setPreferredSize(new Dimension(180, 160));
      
      imagePanel.setLayout(new GridBagLayout());
      imagePanel.setBorder(AbstractDialogAction.stdBorder);
      imagePanel.add(sliderImage);
      
      // The two anchor buttons start from the remembered flag, and their wording depends on
      // orientation: left/right for horizontal, top/bottom for vertical.
      _leftButton = new JRadioButton("", _on_left);
      _rightButton = new JRadioButton("", !_on_left);
      if (_is_horiz) {
        _leftButton.setText(Resources.get(DIALOG_LEFT_STR));
        _leftButton.setToolTipText(Resources.get(DIALOG_LEFT_TIP));
        
        _rightButton.setText(Resources.get(DIALOG_RIGHT_STR));
        _rightButton.setToolTipText(Resources.get(DIALOG_RIGHT_TIP));
      } else {
        
        _leftButton.setText(Resources.get(DIALOG_TOP_STR));
        _leftButton.setToolTipText(Resources.get(DIALOG_TOP_TIP));
        
        _rightButton.setText(Resources.get(DIALOG_BOTTOM_STR));
        _rightButton.setToolTipText(Resources.get(DIALOG_BOTTOM_TIP));
      } 
      
      // One listener is enough for the pair: selecting the right button deselects the left one
      // within the group, which fires this with isSelected false and clears _on_left.
      _leftButton.addChangeListener(new ChangeListener()
          {
            public void stateChanged(ChangeEvent e) {
              _on_left = ((JRadioButton)e.getSource()).isSelected();
              sliderImage.repaint();
            }
          });
      
      _horiButton = new JRadioButton(Resources.get(DIALOG_HOR_STR), _is_horiz);
      _horiButton.setToolTipText(Resources.get(DIALOG_HOR_TIP));
      // Like the anchor pair, only the horizontal button listens. Switching orientation also
      // relabels the anchor buttons, because their left/right or top/bottom meaning changes with
      // it.
      _horiButton.addChangeListener(new ChangeListener()
          {
            public void stateChanged(ChangeEvent e) {
              _is_horiz = ((JRadioButton)e.getSource()).isSelected();

              
              if (_is_horiz) {
                _leftButton.setText(Resources.get(DIALOG_LEFT_STR));
                _leftButton.setToolTipText(Resources.get(DIALOG_LEFT_TIP));
                
                _rightButton.setText(Resources.get(DIALOG_RIGHT_STR));
                _rightButton.setToolTipText(Resources.get(DIALOG_RIGHT_TIP));
              } else {
                
                _leftButton.setText(Resources.get(DIALOG_TOP_STR));
                _leftButton.setToolTipText(Resources.get(DIALOG_TOP_TIP));
                
                _rightButton.setText(Resources.get(DIALOG_BOTTOM_STR));
                _rightButton.setToolTipText(Resources.get(DIALOG_BOTTOM_TIP));
              } 
              sliderImage.repaint();
            }
          });

      
      _vertButton = new JRadioButton(Resources.get(DIALOG_VER_STR), !_is_horiz);
      _vertButton.setToolTipText(Resources.get(DIALOG_VER_TIP));
      
      // The groups make each pair mutually exclusive, which the single-listener scheme above
      // depends on.
      ButtonGroup group11 = new ButtonGroup();
      group11.add(_leftButton);
      group11.add(_rightButton);

      
      ButtonGroup group21 = new ButtonGroup();
      group21.add(_horiButton);
      group21.add(_vertButton);
      
      buttonsPanel1.setLayout(new GridLayout(2, 2, 6, 6));
      buttonsPanel1.add(_horiButton);
      buttonsPanel1.add(_vertButton);
      buttonsPanel1.add(_leftButton);
      buttonsPanel1.add(_rightButton);

      
      // Index 0 puts the preview above the panel's existing controls, with a strut at index 1; the
      // strut and button grid added next go at the end.
      upperPanel.add(imagePanel, 0);
      upperPanel.add(Box.createVerticalStrut(6), 1);
      
      upperPanel.add(Box.createVerticalStrut(6));
      upperPanel.add(buttonsPanel1);

      
      // The dialog offers Apply and Update buttons on top of whatever the base class supplies.
      _createDialog(_graph, Resources.get(DIALOG_TITLE), upperPanel, Resources.get(DIALOG_MESSAGE), APPLY_BUTTON | UPDATE_BUTTON);

      
      // Fills the new dialog from the selection, as the reuse path does.
      _update();
    }

    
    /**
     * A NaN from any of the four value getters stops the method before any slider is touched or
     * created.
     */
    protected void _apply() {
      double minValue = _getMinValue();
      if (Double.isNaN(minValue)) {
        return;
      }
      double maxValue = _getMaxValue();
      if (Double.isNaN(maxValue)) {
        return;
      }
      double incrValue = _getIncrementValue();
      if (Double.isNaN(incrValue)) {
        return;
      }
      double value = _getValue();
      if (Double.isNaN(value)) {
        return;
      }

      
      // If the unlocked selection holds at least one slider, every slider in it is edited and
      // nothing new is created; other selected objects are left alone.
      LxComponent[] selection = _graph.getUnlockedSelectedObjects();
      boolean editFlag = false;
      
      for (int i = 0; i < selection.length; i++) {
        if (selection[i] instanceof LxAbstractSlider) {
          editFlag = true;
          LxAbstractSlider s = (LxAbstractSlider)selection[i];

          
          // The value is set to the current maximum before orientation, anchor and the new range
          // are applied; setAll then supplies the final minimum, maximum and value.
          s.setValue(s.getMaximum());
          s.setHorizontalSlider(_is_horiz);
          s.setAnchorTopLeft(_on_left);
          s.setAll(minValue, maxValue, value);
          s.setIncrement(incrValue);
          s.setPattern(_getPattern());
          s.setMinimumColor(_getMinColor());
          s.setMaximumColor(_getMaxColor());
          s.setColorIndicator(_getColorIndicator());
          s.setThreshold(_getThreshold());
          // The threshold value is written only when the threshold is enabled, so a disabled
          // threshold keeps its old value.
          if (_getThreshold()) {
            s.setThresholdValue(_getThresholdValue());
          }
        } 
      } 
      
      if (editFlag) {
        return;
      }
      
      // Creation only goes ahead when checkParts accepts the part checks registered here.
      addPartCheck(1, true);
      addPartCheck(2, false);
      if (!checkParts()) {
        return;
      }

      
      // The new slider takes its orientation and anchor from the constructor rather than from
      // setters.
      LxSlider s = new LxSlider(_is_horiz, _on_left);
      s.setAll(minValue, maxValue, value);
      s.setIncrement(incrValue);
      s.setPattern(_getPattern());
      s.setMinimumColor(_getMinColor());
      s.setMaximumColor(_getMaxColor());
      s.setColorIndicator(_getColorIndicator());
      s.setThreshold(_getThreshold());
      if (_getThreshold()) s.setThresholdValue(_getThresholdValue());
      
      // Every selected object, locked or not, becomes a child of the new slider, which is then
      // added to the graph and left selected.
      for (int cpt = 0; cpt < selection.length; cpt++) {
        s.add(selection[cpt]);
      }
      _graph.add(s);
      s.setSelected(true);
    }
    
    /**
     * Writes averages of the unlocked selected sliders into the dialog; with no slider selected,
     * every field keeps its current content.
     */
    protected void _update() {
      int sliderCount = 0;
      int horizontalCount = 0;
      int topLeftCount = 0;
      
      String pattern = null;
      
      double minValueS = 0.0D;
      int minRed = 0;
      int minGreen = 0;
      int minBlue = 0;
      int minAlpha = 0;
      
      double maxValueS = 0.0D;
      int maxRed = 0;
      int maxGreen = 0;
      int maxBlue = 0;
      int maxAlpha = 0;
      
      double incrValueS = 0.0D;
      double thrValueS = 0.0D;
      int thrCount = 0;
      boolean thrEnable = false;
      double meanValue = 0.0D;
      boolean indEnable = false;

      
      LxComponent[] selection = _graph.getUnlockedSelectedObjects();
      
      for (int i = 0; i < selection.length; i++) {
        if (selection[i] instanceof LxAbstractSlider) {
          sliderCount++;
          LxAbstractSlider s = (LxAbstractSlider)selection[i];
          
          minValueS += s.getMinimum();
          maxValueS += s.getMaximum();
          incrValueS += s.getIncrement();
          meanValue += s.toPercent();
          
          Color color = s.getMinimumColor();
          minRed += color.getRed();
          minGreen += color.getGreen();
          minBlue += color.getBlue();
          minAlpha += color.getAlpha();
          
          color = s.getMaximumColor();
          maxRed += color.getRed();
          maxGreen += color.getGreen();
          maxBlue += color.getBlue();
          maxAlpha += color.getAlpha();
          
          if (s.isHorizontalSlider()) horizontalCount++; 
          if (s.isAnchorTopLeft()) topLeftCount++;
          
          // The pattern comes from the first slider whose pattern is not null, not from an
          // average.
          if (pattern == null) pattern = s.getPattern();
          
          // The threshold and indicator switches copy the first slider. When its threshold is off,
          // no threshold values are summed and the field gets 0.0.
          if (sliderCount == 1) {
            thrEnable = s.getThreshold();
            indEnable = s.getColorIndicator();
          } 
          
          if (thrEnable && s.getThreshold()) {
            thrValueS += s.getThresholdValue();
            thrCount++;
          }
        } 
      } 
      // The shifts compare twice the count with the total, so ties pick horizontal and left. With
      // 2 sliders and 1 horizontal, 2 >= 2 selects horizontal; with 3 sliders and 1 horizontal, 2
      // >= 3 fails and selects vertical.
      if (sliderCount > 0) {
        // the majority of the selected sliders decides which buttons are selected
        if (horizontalCount << 1 >= sliderCount) {
          _horiButton.setSelected(true);
        } else {
          _vertButton.setSelected(true);
        } 
        if (topLeftCount << 1 >= sliderCount) {
          _leftButton.setSelected(true);
        } else {
          _rightButton.setSelected(true);
        } 
        
        meanValue /= sliderCount;
        minValueS /= sliderCount;
        maxValueS /= sliderCount;
        incrValueS /= sliderCount;
        
        _setMaxValue(maxValueS);
        _setMinValue(minValueS);
        _setIncrementValue(incrValueS);
        // The averaged fraction is mapped onto the averaged range. For fractions 0.25 and 0.75
        // with averaged range 0 to 10, the mean is 0.5 and the value shown is 5.0.
        meanValue = meanValue * (maxValueS - minValueS) + minValueS;
        _setValue(meanValue);
        _setPattern(pattern);
        _setThreshold(thrEnable);
        // Math.max keeps the divisor at least 1, so with no counted thresholds the sum 0.0 divides
        // to 0.0 instead of NaN.
        _setThresholdValue(thrValueS / Math.max(thrCount, 1));
        _setColorIndicator(indEnable);
        
        // Each channel is averaged with integer division, which truncates. Red values 255 and 0
        // give 127, and each result stays within the 0 to 255 range that Color accepts.
        _setMaxColor(new Color(maxRed / sliderCount, maxGreen / sliderCount, 
              maxBlue / sliderCount, maxAlpha / sliderCount));
        
        _setMinColor(new Color(minRed / sliderCount, minGreen / sliderCount, 
              minBlue / sliderCount, minAlpha / sliderCount));
      } 
    }
  }
