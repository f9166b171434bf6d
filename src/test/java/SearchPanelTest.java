/*
 * Tests the transaction search panel in the Checking register that RegisterFixture opens. Each
 * search is set up through the program's stored search settings, and then the panel is closed and
 * reopened so it starts from them, as after a restart. find runs one search synchronously with no
 * transaction selected and reads the matched record from the thread reply. Other tests drive the
 * panel with key events and wait for the register selection to change. Dialogs asking to wrap
 * around or reporting the end are answered ahead of time through TestSupport, and the global tests
 * follow a search across all four accounts.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

public class SearchPanelTest extends RegisterFixture {
  /**
   * These are search mode codes as stored in db_SearchMode.
   */
  final int CONTAINS = 0, EXACT = 1, BEGINS = 2, GT = 4, LT = 6;

  //opens the panel with these settings, as they come back after a restart
  private SearchPanel panel(String field, String text, int mode, boolean caseSensitive, boolean reverse) {
    String[] headers = DataFileManager.getHeaderNames(
        DataFileManager.getFieldNames(Transaction.class.getFields(), "db_"), "db_");
    // The field setting is one-based, with 0 for all fields. A name not among the headers, such as
    // "", gives indexOf -1 and so 0.
    p.programValues.db_SearchField = Arrays.asList(headers).indexOf(field) + 1;
    p.programValues.db_CurrentSearchString = text;
    p.programValues.db_SearchMode = mode;
    p.programValues.db_CaseSensitiveAccountSearch = caseSensitive;
    p.programValues.db_SearchInReverse = reverse;
    // Closing first makes openSearchWindow build a new panel that reads the settings just stored.
    p.closeSearchWindow();
    p.openSearchWindow(a);
    return p.searchPanel;
  }

  //Find first with no transaction selected: the record found, or -1
  private int find(String field, String text, int mode, boolean caseSensitive, boolean reverse) {
    SearchPanel s = panel(field, text, mode, caseSensitive, reverse);
    // Direction is set on the panel directly, as the opposite of the reverse flag.
    s.searchForward = !reverse;
    // A reply code of 1 means a match, and its record is returned.
    return s.performSearchInThread(a, a, true) == 1 ? s.threadReply.record : -1;
  }

  private KeyEvent key(Component c, int id, int modifiers, int code, char ch) {
    return new KeyEvent(c, id, 0, modifiers, code, ch);
  }

  @Test
  public void textComparisons() throws Exception {
    assertEquals(3, find("Payee", "grocer", BEGINS, false, false));
    // With all fields and case ignored, transaction 5's Rent category is the first to contain
    // rent.
    assertEquals(5, find("", "RENT", CONTAINS, false, false));
    assertEquals(3, find("Payee", "Grocer Market", EXACT, true, false));
    // The first answer accepts wrapping to the beginning and the second closes the final message.
    // A case-sensitive exact search for lowercase grocer market never matches.
    Thread t = TestSupport.answer(JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
    assertEquals(-1, find("Payee", "grocer market", EXACT, true, false));
    t.join(5000);
    assertEquals("Reached end of account.\nContinue at beginning?", TestSupport.messages.get(TestSupport.messages.size() - 2));
    assertEquals("Finished searching for \"grocer market\".", TestSupport.lastMessage());
  }

  @Test
  public void numbersCompareAsNumbersWithAmounts() {
    // Amounts compare as numbers: the first below -1000 is the 1700 rent payment at index 5.
    assertEquals(5, find("Amount", "-1000", LT, false, false));
    // No declines the wrap, so a search that finds nothing ends with -1.
    TestSupport.answer(JOptionPane.NO_OPTION);
    assertEquals(-1, find("Amount", "5000", GT, false, false));
  }

  @Test
  public void datesCompareAsDatesWithTheDateField() throws Exception {
    // Dates compare as dates, not text. The first after 11/12/2026 is transaction 4, and searching
    // backward, the last before 11/04 is transaction 1.
    assertEquals(4, find("Date", "11/12/2026", GT, false, false));
    assertEquals(1, find("Date", "11/04/2026", LT, false, true));
    TestSupport.answer(JOptionPane.NO_OPTION);
    assertEquals(-1, find("Date", "12/01/2026", EXACT, false, true));
    assertEquals("Reached beginning of account.\nContinue at end?", TestSupport.lastMessage());
    //past the end the search goes on at the first transaction, not at an empty one before it
    Thread t = TestSupport.answer(JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
    // Nothing predates 2000, so after wrapping the search must stop at the last transaction
    // instead of cycling through the empty row.
    assertEquals(-1, find("Date", "01/01/2000", LT, false, false));
    t.join(5000);
    assertEquals("Finished searching for \"01/01/2000\".", TestSupport.lastMessage());
  }

  @Test
  public void emptyTextIsRefused() {
    TestSupport.answer(JOptionPane.OK_OPTION);
    assertEquals(-1, find("", "", CONTAINS, false, false));
    assertEquals("Please enter some text\n to search for.", TestSupport.lastMessage());
  }

  @Test
  public void enterAndF3SelectTheMatchesInTheRegister() throws Exception {
    SearchPanel s = panel("Category", "utilities", EXACT, false, false);
    JTextField text = TestSupport.find(s, JTextField.class);
    // Enter in the text box starts a search that runs on a thread, so the test waits for the
    // selection to change.
    s.searchTextFieldKeyTyped(key(text, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\n'));
    TestSupport.waitFor(() -> a.getAccountDisplay().getSelectedRecord() == 1);
    // F3 in the register repeats the search from the current match and finds the next Utilities
    // entry at 6.
    a.getAccountDisplay().formKeyPressed(key(a.getAccountDisplay(), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED));
    TestSupport.waitFor(() -> a.getAccountDisplay().getSelectedRecord() == 6);
  }

  @Test
  public void plusAndMinusStepTheDateAndControlFClosesAndKeepsTheSettings() throws Exception {
    SearchPanel s = panel("Date", "11/30/2026", GT, false, false);
    JTextField text = TestSupport.find(s, JTextField.class);
    KeyEvent plus = key(text, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '+');
    // '+' steps the date as it does in date fields, and the key is consumed.
    s.searchTextFieldKeyTyped(plus);
    assertEquals("12/01/2026", text.getText());
    assertTrue(plus.isConsumed());
    // Control+F closes the panel and stores the current text. saveAll writes it, so a restart
    // restores both the text and the mode.
    s.searchTextFieldKeyPressed(key(text, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, (char) 6));
    assertNull(p.searchPanel);
    assertEquals("12/01/2026", p.programValues.db_CurrentSearchString);
    p.saveAll();
    p = TestSupport.open(new File(p.folder));
    assertEquals("12/01/2026", p.programValues.db_CurrentSearchString);
    assertEquals(GT, p.programValues.db_SearchMode);
  }

  //a global search from the panel's account, continued until its closing message; each pass
  //must end within waitFor's time limit
  private void searchAllAccounts(SearchPanel s) throws Exception {
    Thread t = TestSupport.answer(JOptionPane.OK_OPTION);
    s.newGlobalSearch();
    // The answer thread lives until the closing message has been answered.
    while (t.isAlive()) {
      // Each pass ends when the search thread stops with no reply pending. If the search is still
      // global, it continues into the next account.
      TestSupport.waitFor(() -> !s.searchThread.isAlive() && s.threadReply == null);
      if (s.globalSearch) {
        s.performSearch(false);
      }
      // A short join lets the loop exit soon after the closing dialog is answered.
      t.join(300);
    }
  }

  @Test
  public void globalSearchCountsTheAccountsWithAMatch() throws Exception {
    searchAllAccounts(panel("", "transfer", CONTAINS, false, false));
    assertEquals("Searched 4 accounts,\nfound 2 case(s) of \"transfer\"", TestSupport.lastMessage());
    // The selection is left on the Savings match, transaction 1.
    assertEquals("Savings", p.displayHandler.getSelectedAccount().db_Name);
    assertEquals(1, p.displayHandler.getSelectedAccount().getAccountDisplay().getSelectedRecord());
  }

  @Test
  public void searchesEndPastAnEmptyAccountAndTheEmptyRowAndFollowTheRegister() throws Exception {
    Account visa = TestSupport.register(p, "Visa");
    // Visa is emptied so the search has to pass an account with no transactions.
    visa.deleteTransactions(new Integer[] {0, 1, 2}, false);
    Account savings = TestSupport.register(p, "Savings");
    SearchPanel s = panel("", "transfer", CONTAINS, false, false);
    KeyEvent f3 = key(a.getAccountDisplay(), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED);
    //F3 from the empty row below the last transaction
    a.getAccountDisplay().scrollToTransaction(a.size(), true);
    a.getAccountDisplay().formKeyPressed(f3);
    TestSupport.waitFor(() -> a.getAccountDisplay().getSelectedRecord() == 2);
    //F3 in another register searches that register
    savings.getAccountDisplay().formKeyPressed(f3);
    TestSupport.waitFor(() -> savings.getAccountDisplay().getSelectedRecord() == 1);
    assertSame(savings, p.displayHandler.getSelectedAccount());
    //from Savings past the emptied Visa: the last match, in Checking, is counted too
    searchAllAccounts(s);
    assertEquals("Searched 4 accounts,\nfound 2 case(s) of \"transfer\"", TestSupport.lastMessage());
  }

  @Test
  public void helpShowsTheSearchSection() throws Exception {
    SearchPanel s = panel("", "x", CONTAINS, false, false);
    for (Component c : s.getComponents()) {
      // The help button is found by its tooltip.
      if (c instanceof JButton && "Provide context-sensitive help".equals(((JButton) c).getToolTipText())) {
        ((JButton) c).doClick();
      }
    }
    Frame help = null;
    for (Frame f : Frame.getFrames()) {
      // The last showing frame titled Help is the one kept.
      help = f.isShowing() && f.getTitle().equals("Help") ? f : help;
    }
    JEditorPane pane = TestSupport.find(help, JEditorPane.class);
    // The page loads asynchronously, and a scroll offset above zero shows it has jumped to an
    // anchor.
    TestSupport.waitFor(() -> pane.getDocument().getLength() > 0 && pane.getVisibleRect().y > 0);
    // The anchor must be the section on searching.
    assertEquals("Searching_for_transactions", pane.getPage().getRef());
  }
}
