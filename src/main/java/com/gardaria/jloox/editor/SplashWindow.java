/*
 * Undecorated start-up window: the splash image with a one-line status below it, centred on the
 * screen and visible as soon as it is constructed. main builds it from a worker thread, so the
 * window is laid out and shown on the event thread, and setComment may be called from any thread.
 */
package com.gardaria.jloox.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

class SplashWindow extends JWindow {
    private static final int MIN_WIDTH = 320;

    private final JLabel _comment = new JLabel(" ");

    public SplashWindow(Frame owner, Image image) {
        super(owner);
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createLineBorder(Color.black));
        if (image != null)
            pane.add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
        _comment.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        pane.add(_comment, BorderLayout.SOUTH);
        getContentPane().add(pane, BorderLayout.CENTER);

        Runnable show = new Runnable() {
            public void run() {
                _layout();
                setVisible(true);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (Exception e) {
                // interrupted: show it from here
                show.run();
            }
        }
    }

    /**
     * Shows the text as the status line.
     */
    public void setComment(final String comment) {
        if (SwingUtilities.isEventDispatchThread()) {
            _setComment(comment);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _setComment(comment);
                }
            });
        }
    }

    private void _setComment(String comment) {
        _comment.setText(comment == null || comment.length() == 0 ? " " : comment);
        // widen the window when the text no longer fits
        if (getContentPane().getPreferredSize().width > getContentPane().getWidth())
            _layout();
    }

    private void _layout() {
        pack();
        Dimension size = getSize();
        if (size.width < MIN_WIDTH) {
            size.width = MIN_WIDTH;
            setSize(size);
        }
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }
}
