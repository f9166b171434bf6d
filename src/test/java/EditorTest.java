/*
 * Drives the transaction editor through the Checking register that RegisterFixture opens. A
 * simulated mouse click selects a row, and two clicks load it into the editor. set fills an editor
 * text box by field name, and save writes the form back to the transaction. The tests check
 * reordering by date, the recomputed balances, the save to disk, the prompt for unsaved changes,
 * and how bad input is handled.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import org.junit.Test;

public class EditorTest extends RegisterFixture {

  //selects the transaction and clicks it in the register
  private void click(int index, int clicks) {
    AccountDisplay d = a.getAccountDisplay();
    // Scrolling to the transaction with selection first makes the click act on it. The click
    // itself only carries the count of 1 or 2.
    d.scrollToTransaction(index, true);
    d.accountTableMouseClicked(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, clicks, false));
  }

  private void set(String header, String value) {
    // Editor text boxes follow the order of Transaction's prefixed public fields, so a header is
    // matched to its box by position.
    String[] names = DataFileManager.getFieldNames(Transaction.class.getFields(), "db_");
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals("db_" + header)) {
        p.editor.textFields[i].setText(value);
      }
    }
  }

  @Test
  public void editDatePayeeAndAmount() {
    click(3, 2);
    assertTrue(p.editorFormIsLoaded());
    set("Date", "2026-11-30");
    set("Payee", "Corner Shop");
    set("Amount", "-10.5");
    // The new date 11/30/2026 sorts after every other, so the transaction moves to index 6, row 12
    // in two-line display, and stays selected. The balance becomes -150.75 + 85.30 - 10.5 =
    // -75.95.
    p.editor.save();
    Transaction t = a.getTransaction(6);
    assertEquals("Corner Shop", t.db_Payee);
    assertEquals("11/30/2026", a.getAccountDisplay().formatDisplayRow(new javax.swing.JLabel(), 12, 0));
    assertEquals(6, a.getAccountDisplay().getSelectedRecord());
    assertEquals(-75.95, a.db_Balance, 1e-9);
    assertEquals(-75.95, t.balance, 1e-9);
    // saveAll writes the file that a fresh handler then rereads.
    p.saveAll();
    Account reread = new AccountHandler(dir.getPath()).getAccountByFileName("checking.txt");
    assertEquals("Corner Shop", reread.getTransaction(6).db_Payee);
    assertEquals(-75.95, reread.db_Balance, 1e-9);
  }

  @Test
  public void enterNewTransactionsFromTheEmptyRowInDateOrder() {
    // with no row selected the editor enters a new transaction too
    AccountDisplay d = a.getAccountDisplay();
    // A double click with no row selected also opens the editor on a new transaction.
    d.accountTableMouseClicked(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
    assertTrue(p.editor.isNew);
    click(a.size(), 2);
    assertTrue(p.editor.isNew);
    set("Date", "2026-12-01");
    set("Payee", "Later");
    set("Amount", "10");
    p.editor.save();
    click(a.size(), 2);
    set("Date", "2026-10-01");
    set("Payee", "Earlier");
    set("Amount", "20");
    // Position follows the date: 10/01 sorts first, so its running balance is just its own 20. The
    // total is -150.75 + 10 + 20 = -120.75.
    p.editor.save();
    assertEquals(9, a.size());
    assertEquals("Earlier", a.getTransaction(0).db_Payee);
    assertEquals(20, a.getTransaction(0).balance, 1e-9);
    assertEquals("Later", a.getTransaction(8).db_Payee);
    assertEquals(-120.75, a.db_Balance, 1e-9);
    assertEquals(9, new AccountHandler(dir.getPath()).getAccountByFileName("checking.txt").size());
  }

  @Test
  public void unsavedChangesAskBeforeAnotherTransactionLoads() throws Exception {
    click(1, 2);
    set("Payee", "Changed");
    // Cancel keeps the edit in the form and leaves the transaction unsaved.
    TestSupport.answer(JOptionPane.CANCEL_OPTION);
    click(2, 1);
    assertEquals("Save the changes to this transaction?", TestSupport.lastMessage());
    assertEquals("Changed", p.editor.textFields[2].getText());
    assertEquals("City Power", a.getTransaction(1).db_Payee);

    // No drops the edit and loads transaction 2.
    TestSupport.answer(JOptionPane.NO_OPTION);
    click(2, 1);
    assertEquals("City Power", a.getTransaction(1).db_Payee);
    assertSame(a.getTransaction(2), p.editor.transaction);

    set("Payee", "Saved");
    // Yes saves the pending edit to transaction 2 before transaction 3 loads.
    TestSupport.answer(JOptionPane.YES_OPTION);
    click(3, 1);
    assertEquals("Saved", a.getTransaction(2).db_Payee);
    assertSame(a.getTransaction(3), p.editor.transaction);
  }

  @Test
  public void deletingTheOpenTransactionClosesTheEditor() {
    click(4, 2);
    TestSupport.answer(JOptionPane.YES_OPTION);
    // Deleting the transaction that is open in the editor unloads the form.
    a.getAccountDisplay().deleteTransactions();
    assertFalse(p.editorFormIsLoaded());
    assertEquals(6, a.size());
  }

  @Test
  public void lettersInAmountLeaveTheAmount() {
    click(1, 2);
    set("Amount", "abc");
    set("Memo", "new memo");
    // "abc" is not a number, so the amount stays -120.45 and its box is reset. The valid memo
    // change in the same save is still kept.
    p.editor.save();
    assertEquals(-120.45, a.getTransaction(1).db_Amount, 0);
    assertEquals("new memo", a.getTransaction(1).db_Memo);
    assertEquals("-120.45", p.editor.textFields[5].getText());
  }
}
