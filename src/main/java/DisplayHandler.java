import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * The tabs of the main window: one register per open account, and other forms such as reconcile.
 */
public final class DisplayHandler extends JTabbedPane {
  private PLCash parent;

  public DisplayHandler(PLCash parent) {
    this.parent = parent;
  }

  //opens the account's register tab, or selects it when open, and selects transaction record
  public void showAccount(Account account, int record) {
    AccountDisplay display = account.getAccountDisplay();
    if (display == null) {
      display = new AccountDisplay(account, parent, true);
      account.accountDisplay = display;
      addTab(account.db_Name, display);
      //the table's componentShown event never fires inside a tab
      display.setupDisplay();
    }
    setSelectedComponent(display);
    if (record >= 0) {
      display.scrollToTransaction(record, true);
    }
    display.tableFocus();
  }

  public Account getSelectedAccount() {
    Component c = getSelectedComponent();
    return (c instanceof AccountDisplay) ? ((AccountDisplay) c).account : null;
  }

  public void closeTab(Component c) {
    remove(c);
  }

  public void addComp(String title, Component c) {
    addTab(title, c);
    setSelectedComponent(c);
  }

  //closes every tab, saving the accounts
  public void closeAll() {
    while (getTabCount() > 0) {
      Component c = getComponentAt(0);
      if (c instanceof AccountDisplay) {
        ((AccountDisplay) c).account.close();
      }
      remove(0);
    }
  }
}
