/*
 * Checks the register view of each account type through formatDisplayRow, which returns one cell's
 * text and colors the label it is given. It also exercises the register's popup items, opened here
 * with Control+O and chosen by button text. In two-line mode each transaction takes two table
 * rows, so transaction n starts on row 2n. Several tests restart the program on the same folder to
 * show that display settings and deletions were saved.
 */
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

import org.junit.Test;

public class RegisterTest extends RegisterFixture {

  private String cell(Account a, int row, int column) {
    // A fresh label for each call keeps one cell's color from carrying into the next.
    return a.getAccountDisplay().formatDisplayRow(new JLabel(), row, column);
  }

  //opens the popup with Control and a letter, then chooses the item
  private void choose(Account a, String item) {
    a.getAccountDisplay().formKeyPressed(new KeyEvent(a.getAccountDisplay(), KeyEvent.KEY_PRESSED, 0,
        InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_O, (char) 15));
    TestSupport.button(item).doClick();
  }

  @Test
  public void bankLayoutInTwoLinesWithRedNegativeBalance() {
    Account a = TestSupport.register(p, "Checking");
    // Row 10 is the first line of transaction 5: date, number and payee, then the payment split
    // into dollars 1,700 and cents 00, with the deposit column empty.
    assertEquals("11/20/2026", cell(a, 10, 0));
    assertEquals("Print", cell(a, 10, 1));
    assertEquals("Landlord Properties", cell(a, 10, 2));
    assertEquals("1,700", cell(a, 10, 4));
    assertEquals("00", cell(a, 10, 5));
    assertEquals("", cell(a, 10, 6));
    JLabel label = new JLabel();
    // The balance -105.75 shows its dollars, -105, in the program's red.
    assertEquals("-105", a.getAccountDisplay().formatDisplayRow(label, 10, 9));
    assertEquals(p.programValues.db_RedColor, label.getForeground());
    // Row 11, the second line of the same transaction, holds the category and memo.
    assertEquals("Rent", cell(a, 11, 2));
    assertEquals("December rent", cell(a, 11, 3));
    assertEquals("1,500", cell(a, 8, 6));
    // Column 8 shows R on the first transaction, which is already cleared.
    assertEquals("R", cell(a, 0, 8));
  }

  @Test
  public void creditCardAndInvestmentLayouts() {
    Account visa = TestSupport.register(p, "Visa");
    assertEquals("32", cell(visa, 2, 4));
    assertEquals("99", cell(visa, 2, 5));
    assertEquals("37", cell(visa, 4, 6));
    Account b = TestSupport.register(p, "Brokerage");
    // In the investment layout transaction 2 is a Sell of ACME: price 55, 4 shares with a
    // four-digit fraction of 0000, amount 4 x 55 = 220, and a share balance of 6.
    assertEquals("Sell", cell(b, 4, 1));
    assertEquals("ACME Corp", cell(b, 4, 2));
    assertEquals("55", cell(b, 4, 3));
    assertEquals("4", cell(b, 4, 5));
    assertEquals("0000", cell(b, 4, 6));
    assertEquals("220", cell(b, 4, 7));
    assertEquals("6", cell(b, 4, 10));
    assertEquals("4", cell(b, 5, 7));
    assertEquals("95", cell(b, 5, 8));
    // Row 1, the second line of transaction 0, shows its memo.
    assertEquals("first lot", cell(b, 1, 1));
  }

  @Test
  public void oneLineDisplayIsKeptPerAccountAcrossARestart() {
    Account a = TestSupport.register(p, "Checking");
    // The choice is stored in the account's db_OneLineMode, so it is saved with that account and
    // Savings keeps two lines.
    choose(a, "One line display");
    assertTrue(a.db_OneLineMode);
    // With one line per transaction, row 5 is transaction 5, with the category beside the payee.
    assertEquals("Rent", cell(a, 5, 3));
    assertEquals("Landlord Properties", cell(a, 5, 2));
    p.saveAll();
    p.dispose();
    p = TestSupport.open(dir);
    a = TestSupport.register(p, "Checking");
    assertEquals("Rent", cell(a, 5, 3));
    assertFalse(TestSupport.register(p, "Savings").db_OneLineMode);
  }

  @Test
  public void withoutContentsWhileScrollingTheDateWindowShows() {
    // A short window makes the register scroll, so its scroll bar can be dragged.
    p.setSize(900, 200);
    Account a = TestSupport.register(p, "Checking");
    choose(a, "View contents while scrolling");
    assertFalse(p.programValues.db_ShowTableContentsWhileScrolling);
    AccountDisplay d = a.getAccountDisplay();
    JScrollBar bar = TestSupport.find(d, JScrollBar.class);
    // With contents hidden while scrolling, dragging the bar shows a floating window in place of
    // the rows, and releasing it hides the window again.
    d.scrollVertMouseDragged(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, 0, 2, 5, 1, false));
    assertTrue(d.floatingWindow.isVisible());
    d.scrollVertMouseReleased(new MouseEvent(bar, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 5, 1, false));
    assertFalse(d.floatingWindow.isVisible());
    p.saveAll();
    p.dispose();
    p = TestSupport.open(dir);
    assertFalse(p.programValues.db_ShowTableContentsWhileScrolling);
  }

  @Test
  public void closeAndCloseAllSaveAndDropTheTabs() {
    TestSupport.register(p, "Savings");
    Account a = TestSupport.register(p, "Checking");
    choose(a, "Close");
    // Close saves and drops the register, leaving its display null; Close All does the same for
    // every open tab.
    assertNull(a.getAccountDisplay());
    assertEquals(1, p.displayHandler.getTabCount());
    Account v = TestSupport.register(p, "Visa");
    choose(v, "Close All");
    assertEquals(0, p.displayHandler.getTabCount());
    assertNull(v.getAccountDisplay());
  }

  @Test
  public void refreshRecomputesTheBalances() {
    Account a = TestSupport.register(p, "Checking");
    // Raising the first amount from 500 to 600 has no effect until Refresh recomputes: -150.75 +
    // 100 = -50.75, shown as -50 on row 12.
    a.getTransaction(0).db_Amount = 600;
    choose(a, "Refresh");
    assertEquals(-50.75, a.db_Balance, 1e-9);
    assertEquals("-50", cell(a, 12, 9));
  }

  @Test
  public void deleteAsksAndTheFileFollows() throws Exception {
    Account a = TestSupport.register(p, "Checking");
    a.getAccountDisplay().scrollToTransaction(5, true);
    TestSupport.answer(JOptionPane.YES_OPTION);
    // Deleting transaction 5 puts its 1700 back: -150.75 + 1700 = 1549.25, and the saved file
    // agrees.
    choose(a, "Delete transaction(s)");
    assertEquals(6, a.size());
    assertEquals(1549.25, a.db_Balance, 1e-9);
    assertEquals(1549.25, new AccountHandler(dir.getPath()).getAccountByFileName("checking.txt").db_Balance, 1e-9);
  }

  @Test
  public void goToTransferOpensTheOtherAccountAtTheMatch() throws Exception {
    Account a = TestSupport.register(p, "Checking");
    a.getAccountDisplay().scrollToTransaction(2, true);
    // Go to transfer selects the Savings register on the matching transaction, index 1.
    choose(a, "Go to transfer");
    Account savings = p.displayHandler.getSelectedAccount();
    assertEquals("Savings", savings.db_Name);
    assertEquals(1, savings.getAccountDisplay().getSelectedRecord());

    TestSupport.register(p, "Checking");
    a.getAccountDisplay().scrollToTransaction(3, true);
    // Transaction 3's category names no account, so a message shows it, and the answer thread
    // closes that dialog.
    Thread t = TestSupport.answer(JOptionPane.OK_OPTION);
    choose(a, "Go to transfer");
    t.join(5000);
    assertEquals("Cannot jump to \"Groceries\".", TestSupport.lastMessage());
  }
}
