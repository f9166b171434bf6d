/*
 * Builds a reconcile tab for one account: a table of every transaction not yet cleared with an
 * editable mark column, a field for the statement's ending balance, and a label with the cleared
 * balance and its difference from the statement. Any change to a mark or to the statement field
 * recomputes the label. Finish checks that the statement is a number, sets the cleared flag on the
 * marked rows, saves the account and closes the tab; Cancel closes the tab and changes nothing.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Reconciles an account against a statement: the transactions that are not cleared, each with a
 * mark, and the cleared balance with its difference from the statement's ending balance.
 */
public final class ReconcileForm extends JPanel {
  private PLCash parent;
  private Account account;
  //the transactions that are not cleared, in table order
  private Vector open = new Vector();

  JTextField statementField = new JTextField(12);
  JLabel balanceLabel = new JLabel();
  DefaultTableModel model;

  public ReconcileForm(PLCash parent, Account account) {
    super(new BorderLayout());
    this.parent = parent;
    this.account = account;
    // Only the mark column can be edited, and its Boolean class makes the table draw it as a check
    // box.
    model = new DefaultTableModel(new String[] {"Mark", "Date", "Num", "Payee", "Amount"}, 0) {

      public Class getColumnClass(int c) {
        return c == 0 ? Boolean.class : String.class;
      }

      public boolean isCellEditable(int r, int c) {
        return c == 0;
      }
    };
    // Rows are added in the account's order and the table is never sorted, so model row i is
    // always open.get(i); isMarked and finish depend on this match.
    for (int i = 0; i < account.size(); i++) {
      Transaction t = account.getTransaction(i);
      if (!t.db_Cleared) {
        open.add(t);
        model.addRow(new Object[] {Boolean.FALSE, t.displayDate, t.db_Number, t.db_Payee,
            new CurrencyValue(t.db_Amount).getDollarsCentsString()});
      }
    }
    model.addTableModelListener(new TableModelListener() {

      public void tableChanged(TableModelEvent evt) {
        updateBalance();
      }
    });
    statementField.getDocument().addDocumentListener(new DocumentListener() {

      public void insertUpdate(DocumentEvent evt) {
        updateBalance();
      }

      public void removeUpdate(DocumentEvent evt) {
        updateBalance();
      }

      public void changedUpdate(DocumentEvent evt) {
        updateBalance();
      }
    });

    JPanel top = new JPanel();
    top.add(new JLabel("Statement ending balance:"));
    top.add(statementField);
    JButton finishButton = new JButton("Finish");
    finishButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        finish();
      }
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        ReconcileForm.this.parent.displayHandler.closeTab(ReconcileForm.this);
      }
    });
    JPanel bottom = new JPanel();
    bottom.add(balanceLabel);
    bottom.add(finishButton);
    bottom.add(cancelButton);
    add(top, BorderLayout.NORTH);
    add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    add(bottom, BorderLayout.SOUTH);
    // Fills the label once before any event, showing the cleared balance with an empty difference.
    updateBalance();
  }

  private boolean isMarked(int row) {
    return ((Boolean) model.getValueAt(row, 0)).booleanValue();
  }

  //the cleared transactions plus the marked ones
  double clearedBalance() {
    // Example: cleared transactions that sum to 100.00 plus one marked row of -25.00 give 75.00,
    // and a statement of 80 then shows a difference of 5.00.
    double sum = 0;
    for (int i = 0; i < account.size(); i++) {
      Transaction t = account.getTransaction(i);
      if (t.db_Cleared) {
        sum += t.db_Amount;
      }
    }
    for (int i = 0; i < open.size(); i++) {
      if (isMarked(i)) {
        sum += ((Transaction) open.get(i)).db_Amount;
      }
    }
    return sum;
  }

  private void updateBalance() {
    double cleared = clearedBalance();
    // Text that is not a number leaves the difference blank instead of failing.
    Double statement = CommonCode.safeParseDouble(statementField.getText());
    balanceLabel.setText("Cleared balance: " + new CurrencyValue(cleared).getDollarsCentsString()
        + "    Difference: "
        + (statement == null ? "" : new CurrencyValue(statement.doubleValue() - cleared).getDollarsCentsString()));
  }

  //clears the marked transactions, saves the account and closes the tab
  void finish() {
    // The statement value is only checked, never stored; the check stops a finish from a blank or
    // mistyped field.
    if (CommonCode.safeParseDouble(statementField.getText()) == null) {
      JOptionPane.showMessageDialog(this, "The statement balance is not a number.", "Reconcile",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    for (int i = 0; i < open.size(); i++) {
      if (isMarked(i)) {
        ((Transaction) open.get(i)).db_Cleared = true;
      }
    }
    // Recomputes the balances, rebuilds the register when it is open, and writes the account's
    // file.
    account.saveChanges();
    parent.displayHandler.closeTab(this);
  }
}
