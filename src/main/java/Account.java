import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * One account. Its public fields are a row of the account list; its transactions live in its own
 * file, kept in date order.
 */
public final class Account {
  //the account list's key: the name of this account's transaction file
  public String db_FileName = "";
  public String db_Name = "";
  //0 bank, 1 cash, 2 credit card, 3 investment
  public int type;
  public boolean db_OneLineMode;
  //ending balance (market value for an investment account) and share balance
  public double db_Balance;
  public double db_ShareBalance;

  Vector transactionList = new Vector();
  AccountDisplay accountDisplay = null;
  //the data folder
  String folder;

  public Account() {
  }

  //reads this account's transactions from its file in the folder
  void load(String folder) {
    this.folder = folder;
    DataFileManager.readDataTable(getPath(), transactionList, new Transaction(), "db_");
    computeBalances();
  }

  void save() {
    DataFileManager.writeDataTable(getPath(), transactionList, new Transaction(), "db_");
  }

  private String getPath() {
    return new File(folder, db_FileName).getPath();
  }

  public AccountDisplay getAccountDisplay() {
    return accountDisplay;
  }

  public int size() {
    return transactionList.size();
  }

  //the table's extra empty row (i == size()) and no selection (i == -1) give a blank transaction
  public Transaction getTransaction(int i) {
    if (i < 0 || i >= transactionList.size()) {
      return new Transaction();
    }
    return (Transaction) transactionList.get(i);
  }

  public int indexOf(Transaction t) {
    return transactionList.indexOf(t);
  }

  //sorts by date, then computes the display dates, running balances and ending balances
  void computeBalances() {
    Collections.sort(transactionList, new Comparator() {

      public int compare(Object a, Object b) {
        return Long.compare(((Transaction) a).getTime(), ((Transaction) b).getTime());
      }
    });
    HashMap shares = new HashMap();
    HashMap prices = new HashMap();
    double balance = 0;
    for (int i = 0; i < transactionList.size(); i++) {
      Transaction t = (Transaction) transactionList.get(i);
      t.displayDate = CommonCode.displayDateForTime(t.getTime());
      balance += t.db_Amount;
      t.balance = balance;
      //shares held of this transaction's security
      Double held = (Double) shares.get(t.db_Security);
      t.shareBalance = (held == null ? 0 : held.doubleValue()) + t.db_Shares;
      shares.put(t.db_Security, new Double(t.shareBalance));
      if (CommonCode.nonZero(t.db_Price)) {
        prices.put(t.db_Security, new Double(t.db_Price));
      }
    }
    double marketValue = 0;
    db_ShareBalance = 0;
    for (Iterator it = shares.keySet().iterator(); it.hasNext();) {
      Object security = it.next();
      double held = ((Double) shares.get(security)).doubleValue();
      Double price = (Double) prices.get(security);
      marketValue += held * (price == null ? 0 : price.doubleValue());
      db_ShareBalance += held;
    }
    db_Balance = (type == 3) ? marketValue : balance;
  }

  //saves and drops the display
  public void close() {
    save();
    accountDisplay = null;
  }

  //recomputes and rebuilds the table
  public void refreshTable() {
    computeBalances();
    if (accountDisplay != null) {
      accountDisplay.setupDisplay();
    }
  }

  //after a change: recompute, save and show
  void saveChanges() {
    refreshTable();
    save();
  }

  public boolean deleteTransactions(Integer[] rows, boolean ask) {
    if (rows.length == 0) {
      return false;
    }
    if (ask && JOptionPane.showConfirmDialog(accountDisplay, "Delete " + rows.length + " transaction(s)?",
        "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
      return false;
    }
    //rows are in ascending order, so removing from the end keeps the others in place
    for (int i = rows.length - 1; i >= 0; i--) {
      transactionList.remove(rows[i].intValue());
    }
    saveChanges();
    return true;
  }
}
