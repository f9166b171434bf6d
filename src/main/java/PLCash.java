import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The main window: the account registers in tabs, the Accounts menu that opens them, and the
 * search panel below the tabs. The data folder holds the settings, the account list and one file
 * per account.
 */
public final class PLCash extends JFrame {
  static final String settingsName = "settings.txt";

  ProgramValues programValues = new ProgramValues();
  AccountHandler accountHandler;
  DisplayHandler displayHandler;

  //the data folder
  String folder;

  //the open search panel and transaction editor, or null
  SearchPanel searchPanel = null;
  TransactionEditor editor = null;

  public PLCash(String folder) {
    super("Personal Finance - " + folder);
    this.folder = folder;
    DataFileManager.readObjectFromFile(new File(folder, settingsName).getPath(), programValues, "db_");
    accountHandler = new AccountHandler(folder);
    displayHandler = new DisplayHandler(this);
    getContentPane().add(displayHandler, BorderLayout.CENTER);

    //the Accounts menu opens a register for each account
    JMenu menu = new JMenu("Accounts");
    String[] names = accountHandler.getAccountFileNames();
    for (int i = 0; i < names.length; i++) {
      final Account account = accountHandler.getAccountByFileName(names[i]);
      JMenuItem item = new JMenuItem(account.db_Name);
      item.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
          displayHandler.showAccount(account, -1);
        }
      });
      menu.add(item);
    }
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(menu);
    setJMenuBar(menuBar);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent evt) {
        saveAll();
        dispose();
        System.exit(0);
      }
    });
    setSize(900, 600);
  }

  public static void main(final String[] args) {
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        new PLCash(args.length > 0 ? args[0] : "data").setVisible(true);
      }
    });
  }

  //saves the settings and the accounts
  void saveAll() {
    if (searchPanel != null) {
      searchPanel.saveSearchValues();
    }
    DataFileManager.writeObjectToFile(new File(folder, settingsName).getPath(), programValues, "db_");
    accountHandler.saveAll();
  }

  //***********************************
  //search panel
  //***********************************
  public void openSearchWindow(Account account) {
    if (searchPanel == null) {
      searchPanel = new SearchPanel(this);
      searchPanel.init(account);
      getContentPane().add(searchPanel, BorderLayout.SOUTH);
      validate();
    }
    //the panel searches the register that opened it
    searchPanel.defaultAccount = account;
    searchPanel.defaultAccountDisplay = account.accountDisplay;
    searchPanel.makeVisible();
  }

  public void closeSearchWindow() {
    if (searchPanel != null) {
      getContentPane().remove(searchPanel);
      searchPanel = null;
      validate();
      repaint();
    }
    Account account = displayHandler.getSelectedAccount();
    if (account != null) {
      account.getAccountDisplay().tableFocus();
    }
  }

  //continues the open panel's search, or opens the panel
  public void searchAgain(Account account) {
    if (searchPanel == null) {
      openSearchWindow(account);
    } else {
      searchPanel.defaultAccount = account;
      searchPanel.defaultAccountDisplay = account.accountDisplay;
      searchPanel.performSearch(false);
    }
  }

  //shows a help page of the resources, scrolled to the anchor after '#'
  public void launchHelp(String topic) {
    int p = topic.indexOf('#');
    URL page = getClass().getResource("/" + (p < 0 ? topic : topic.substring(0, p)));
    try {
      JEditorPane pane = new JEditorPane();
      pane.setEditable(false);
      JFrame help = new JFrame("Help");
      help.getContentPane().add(new JScrollPane(pane));
      help.setSize(600, 450);
      help.setLocationRelativeTo(this);
      help.setVisible(true);
      //loaded once the window has its size, so that it can scroll to the anchor
      pane.setPage(new URL(page, topic));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "No help for " + topic, "Help", JOptionPane.ERROR_MESSAGE);
    }
  }

  //***********************************
  //transaction editor
  //***********************************
  public void loadEditorForm(Account account, int index) {
    if (editor == null) {
      editor = new TransactionEditor(this);
    }
    editor.load(account, index);
    editor.setVisible(true);
  }

  public boolean editorFormIsLoaded() {
    return editor != null && editor.isVisible();
  }

  //asks to save the editor's unsaved changes; false when the user cancels
  public boolean checkChanged() {
    if (!editorFormIsLoaded() || !editor.hasChanges()) {
      return true;
    }
    int r = JOptionPane.showConfirmDialog(editor, "Save the changes to this transaction?", "Changed",
        JOptionPane.YES_NO_CANCEL_OPTION);
    if (r == JOptionPane.YES_OPTION) {
      //the save rebuilds the register, so the clicked transaction is selected again after it
      Account account = displayHandler.getSelectedAccount();
      Transaction clicked = (account == null) ? null
          : account.getTransaction(account.getAccountDisplay().getSelectedRecord());
      editor.save();
      if (account != null) {
        int i = account.indexOf(clicked);
        account.getAccountDisplay().scrollToTransaction(i < 0 ? account.size() : i, true);
      }
    }
    return r == JOptionPane.YES_OPTION || r == JOptionPane.NO_OPTION;
  }

  public void closeEditWindow() {
    if (editor != null) {
      editor.dispose();
      editor = null;
    }
  }

  //***********************************
  //check printing
  //***********************************
  //pending checks: payments whose Num is "Print"
  static Vector pendingChecks(Account account) {
    Vector checks = new Vector();
    for (int i = 0; i < account.size(); i++) {
      Transaction t = account.getTransaction(i);
      if (t.db_Amount < 0 && t.db_Number.equals("Print")) {
        checks.add(t);
      }
    }
    return checks;
  }

  //prints the pending checks, one to a page, and numbers them once printed
  public void printChecks(Account account) {
    Vector checks = pendingChecks(account);
    if (checks.isEmpty()) {
      JOptionPane.showMessageDialog(this, "There are no pending checks in " + account.db_Name + ".",
          "Print Checks", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(new CheckPages(checks));
    if (!job.printDialog()) {
      return;
    }
    try {
      job.print();
    } catch (PrinterException e) {
      JOptionPane.showMessageDialog(this, "Printing failed: " + e.getMessage(), "Print Checks",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    numberChecks(account, checks);
  }

  //the checks get consecutive numbers after the highest numeric Num of the account
  static void numberChecks(Account account, Vector checks) {
    long next = 1;
    for (int i = 0; i < account.size(); i++) {
      try {
        next = Math.max(next, Long.parseLong(account.getTransaction(i).db_Number.trim()) + 1);
      } catch (NumberFormatException e) {
        // not a check number
      }
    }
    for (int i = 0; i < checks.size(); i++) {
      ((Transaction) checks.get(i)).db_Number = String.valueOf(next++);
    }
    account.saveChanges();
  }

  //draws one check a page: date, payee, amount in figures and memo
  static final class CheckPages implements Printable {
    private Vector checks;

    CheckPages(Vector checks) {
      this.checks = checks;
    }

    public int print(Graphics g, PageFormat pf, int page) {
      if (page >= checks.size()) {
        return NO_SUCH_PAGE;
      }
      Transaction t = (Transaction) checks.get(page);
      int x = (int) pf.getImageableX() + 36;
      int y = (int) pf.getImageableY() + 48;
      g.setColor(Color.black);
      g.setFont(new Font("Serif", Font.PLAIN, 12));
      g.drawString("Date: " + t.displayDate, x + 320, y);
      g.drawString("Pay to the order of: " + t.db_Payee, x, y + 36);
      g.drawString("$ " + new CurrencyValue(t.db_Amount).getAbsDollarsCentsString(), x + 320, y + 36);
      g.drawString("Memo: " + t.db_Memo, x, y + 72);
      g.drawRect(x - 12, y - 24, 460, 120);
      return PAGE_EXISTS;
    }
  }
}
