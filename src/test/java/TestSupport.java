import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the program opened on a copy of the sample data, and answers to the option panes
 * that it shows.
 */
final class TestSupport {
  static final Vector<String> messages = new Vector<String>();

  //a copy of the shipped data folder
  static File copyData() throws Exception {
    Locale.setDefault(Locale.US);
    File dir = Files.createTempDirectory("finance").toFile();
    for (File f : new File("data").listFiles()) {
      if (!f.getName().equals("settings.txt")) {
        Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
      }
    }
    return dir;
  }

  static PLCash open(File dir) {
    PLCash p = new PLCash(dir.getPath());
    p.setVisible(true);
    while (!p.isShowing()) {
      Thread.yield();
    }
    return p;
  }

  //opens the register of the account of that name, as the Accounts menu does
  static Account register(PLCash p, String name) {
    for (Object o : p.accountHandler.dataMap.values()) {
      Account a = (Account) o;
      if (a.db_Name.equals(name)) {
        p.displayHandler.showAccount(a, -1);
        p.validate();
        return a;
      }
    }
    throw new IllegalArgumentException(name);
  }

  /**
   * Answers the next option panes in turn, keeping their messages; join the thread to wait. It
   * gives up when no pane shows within five seconds.
   */
  static Thread answer(final Object... answers) {
    Thread t = new Thread() {
      public void run() {
        try {
          for (Object a : answers) {
            JOptionPane pane;
            for (int i = 0; (pane = showingPane()) == null; i++) {
              if (i == 250) {
                return;
              }
              Thread.sleep(20);
            }
            messages.add(String.valueOf(pane.getMessage()));
            // the dialog resets the pane's value when its shown event comes, so answer after it
            Thread.sleep(100);
            final JOptionPane p = pane;
            final Object value = a;
            SwingUtilities.invokeAndWait(() -> p.setValue(value));
            while (p.isShowing()) {
              Thread.sleep(20);
            }
          }
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return t;
  }

  static String lastMessage() {
    return messages.isEmpty() ? null : messages.lastElement();
  }

  private static JOptionPane showingPane() {
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        JOptionPane p = find(w, JOptionPane.class);
        if (p != null) {
          return p;
        }
      }
    }
    return null;
  }

  //the showing button or menu item with that text
  static AbstractButton button(String text) {
    for (Window w : Window.getWindows()) {
      AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, x -> text.equals(x.getText())) : null;
      if (b != null) {
        return b;
      }
    }
    throw new AssertionError("no " + text);
  }

  static <T> T find(Component c, Class<T> type) {
    return find(c, type, x -> true);
  }

  //the first component of that type that passes the test, in c or below it
  static <T> T find(Component c, Class<T> type, Predicate<T> test) {
    if (type.isInstance(c) && test.test(type.cast(c))) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  //waits up to ten seconds for the condition, letting the event queue run
  static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
    }
    SwingUtilities.invokeAndWait(() -> { });
    if (!condition.getAsBoolean()) {
      throw new AssertionError("timed out");
    }
  }
}
