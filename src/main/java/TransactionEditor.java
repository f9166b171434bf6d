/*
 * Edits one transaction in a non-modal window built by reflection: there is one text field for
 * each public db_ field of Transaction, labelled from the field names. load copies the values into
 * the fields and keeps them as the loaded text, hasChanges compares the fields against that copy,
 * and save parses each field back into the transaction, adds it to the account when it is new,
 * saves the account and reloads the form at the transaction's new sorted position.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The non-modal editor window: one labelled field for each db_ field of a transaction. The index
 * of the register's empty last row enters a new transaction.
 */
public final class TransactionEditor extends JDialog {
  final String prefix = "db_";
  private PLCash parent;
  private String[] fieldNames;
  private Field[] dataFields;
  JTextField[] textFields;
  //the field values as loaded, to tell unsaved changes
  private String[] loaded;

  Account account;
  Transaction transaction;
  boolean isNew;

  public TransactionEditor(PLCash parent) {
    super(parent, "Transaction", false);
    this.parent = parent;
    // The field list is read once here and shared by every later load and save, so fields, labels
    // and text boxes stay at the same index.
    fieldNames = DataFileManager.getFieldNames(Transaction.class.getFields(), prefix);
    String[] headerNames = DataFileManager.getHeaderNames(fieldNames, prefix);
    dataFields = new Field[fieldNames.length];
    textFields = new JTextField[fieldNames.length];
    JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
    for (int i = 0; i < fieldNames.length; i++) {
      try {
        dataFields[i] = Transaction.class.getField(fieldNames[i]);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
      textFields[i] = new JTextField(20);
      form.add(new JLabel(headerNames[i]));
      form.add(textFields[i]);
    }
    JButton saveButton = new JButton("Save");
    saveButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        save();
      }
    });
    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        TransactionEditor.this.parent.closeEditWindow();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(saveButton);
    buttons.add(closeButton);
    getContentPane().add(form, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
  }

  //fills the fields from transaction index of the account
  void load(Account account, int index) {
    this.account = account;
    // An index of -1 or size() gets a blank transaction from getTransaction, and save then appends
    // it.
    isNew = index < 0 || index >= account.size();
    transaction = account.getTransaction(index);
    setTitle((isNew ? "New transaction: " : "Transaction: ") + account.db_Name);
    loaded = new String[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++) {
      loaded[i] = DataFileManager.getFieldValueAsString(dataFields[i], transaction);
      textFields[i].setText(loaded[i]);
    }
  }

  boolean hasChanges() {
    for (int i = 0; i < fieldNames.length; i++) {
      if (!textFields[i].getText().equals(loaded[i])) {
        return true;
      }
    }
    return false;
  }

  //a value that a field can't take leaves that field as it was
  void save() {
    for (int i = 0; i < fieldNames.length; i++) {
      DataFileManager.parseSingleValue(transaction, fieldNames[i], textFields[i].getText());
    }
    if (isNew) {
      // Added only once: after a save, the form is reloaded at an existing index, so a second save
      // edits the same transaction.
      account.transactionList.add(transaction);
    }
    account.saveChanges();
    // Sorting by date during saveChanges can move the transaction, so its index is looked up after
    // the save.
    int index = account.indexOf(transaction);
    if (account.getAccountDisplay() != null) {
      account.getAccountDisplay().scrollToTransaction(index, true);
    }
    // Reloading resets the loaded copy, so hasChanges stays false until the next edit.
    load(account, index);
  }
}
