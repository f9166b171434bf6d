/*
 * Shows a short message in a small pale-yellow window with a black outline and no frame; callers
 * set the text, then place and show it at a screen point, and hide it when done.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A small undecorated window with one label, shown beside the scroll bar while it is dragged.
 */
public final class FloatingWindow extends JWindow {
  private JLabel label = new JLabel();

  public FloatingWindow(Font font) {
    label.setFont(font);
    label.setOpaque(true);
    label.setBackground(new Color(255, 255, 225));
    label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
        BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    getContentPane().add(label);
  }

  public void setMessage(String s) {
    label.setText(s);
    // Resizes the window to fit the new text.
    pack();
  }

  public void showAt(Point p) {
    setLocation(p);
    setVisible(true);
  }

  public void hideWindow() {
    setVisible(false);
  }
}
