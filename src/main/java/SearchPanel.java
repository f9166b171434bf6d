/*
 * Swing panel that searches the transactions of one account, or of every account in turn, for text
 * in a chosen transaction field or in any field, using one of eight comparison modes. The field
 * list comes from the public fields of Transaction through DataFileManager, plus two extra names,
 * and the search settings are restored from and saved to parent.programValues. Each search runs on
 * its own background thread, which hands a match to the volatile threadReply; a Swing Timer polls
 * that field and shows the matching record through parent.displayHandler. A global search walks
 * the account list from the current account by globalPointer, stopping at each match and going on
 * at the following account when continued, until every account has been visited. A new search
 * request while a search thread is still alive only beeps.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

public final class SearchPanel
    extends JPanel {

  /**
   * Labels for the mode combo box, in the same order as the SEARCH_ constants below, because
   * searchTransaction uses the selected combo index as the mode.
   */
  final String[] modeStrings = {
      "Contains", "Exact", "At Beginning", "At End", "Greater", "Greater/equal",
      "Less", "Less/equal"};
  /**
   * First item of the field combo box; selecting it makes searchTransaction test every name in
   * fieldNames.
   */
  final String allFieldsTag = "Any Field";
  final int SEARCH_CONTAINS = 0;
  final int SEARCH_EXACT = 1;
  final int SEARCH_BEGINS = 2;
  final int SEARCH_ENDS = 3;
  final int SEARCH_GT = 4;
  final int SEARCH_GTEQ = 5;
  final int SEARCH_LT = 6;
  final int SEARCH_LTEQ = 7;

  /**
   * Names searched in addition to the prefixed Transaction fields; setup appends them without the
   * prefix, and searchTransaction looks them up on Transaction with getField.
   */
  String[] additionalFields = {
      "balance",
      "shareBalance"};

  /**
   * Prefix handed to DataFileManager when collecting field names; searchTransaction also uses it
   * to recognise the date field as prefix + "Date".
   */
  final String prefix = "db_";
  PLCash parent;
  Account defaultAccount;
  AccountDisplay defaultAccountDisplay;
  /**
   * Kept index-aligned with fieldNames; field combo item i + 1 shows headerNames[i] because item 0
   * is allFieldsTag.
   */
  String[] fieldNames;
  String[] headerNames;

  /**
   * True while a global pass is in progress; performSearch then continues the pass, and
   * performSearchInThread starts each account at record 0 and wraps at either end without asking.
   */
  boolean globalSearch = false;
  boolean searchForward = true;

  /**
   * Index of the next account a global pass visits, taken modulo the account count, so it keeps
   * counting up across continued searches.
   */
  int globalPointer = 0;
  /**
   * Accounts visited in the current global pass; the pass ends when it reaches the account count.
   */
  int globalCounter = 0;
  /**
   * Matches shown in the current global pass; the timer increments it and the search thread reads
   * it for the final summary, so it is volatile.
   */
  volatile int globalTotal = 0;
  /**
   * Handoff from the search thread to the timer: set to the matching account and record, and
   * cleared by handleThreadReply once shown.
   */
  volatile ThreadAccountRecord threadReply = null;

  /**
   * At most one polling timer and one search thread exist; a new search is refused while
   * searchThread is alive.
   */
  Timer timer = null;
  Thread searchThread = null;
  int timerInterval = 250;

  /* Search frame code */

  public SearchPanel(PLCash plCash) {
    parent = plCash;
    initComponents();
  }

  /**
   * Drops back to local search and binds the panel to the given account; a new Transaction is
   * passed to setup only so its class can be reflected for field names.
   */
  public void init(Account account) {
    globalPointer = 0;
    globalSearch = false;
    defaultAccount = account;
    defaultAccountDisplay = account.accountDisplay;
    setup(new Transaction(), prefix);
  }

  /*
   * Field-search code
   */

  private void setup(Object ob, String prefix) {
    globalSearch = false;
    setGlobalButton();

    fieldNames = DataFileManager.getFieldNames(ob.getClass().getFields(),
                                               prefix);
    headerNames = DataFileManager.getHeaderNames(fieldNames, prefix);

    // add some virtual fields 
    Vector nameList = new Vector(Arrays.asList(fieldNames));
    Vector headerList = new Vector(Arrays.asList(headerNames));
    // Each extra name goes into the names unchanged and into the headers with its first letter
    // upper-cased, so "shareBalance" gets the header "ShareBalance".
    for (int i = 0; i < additionalFields.length; i++) {
      StringBuffer sb = new StringBuffer(additionalFields[i]);
      nameList.add(sb.toString());
      sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
      headerList.add(sb.toString());
    }
    // Converted back to arrays with the extra names at the end of both, so fieldNames and
    // headerNames stay index-aligned.
    fieldNames = (String[]) nameList.toArray(new String[0]);
    headerNames = (String[]) headerList.toArray(new String[0]);

    // Items are appended to whatever the combo boxes already hold.
    fieldComboBox.addItem(allFieldsTag);
    for (int i = 0; i < headerNames.length; i++) {
      fieldComboBox.addItem(headerNames[i]);
    }
    for (int i = 0; i < modeStrings.length; i++) {
      modeComboBox.addItem(modeStrings[i]);
    }
    // Saved selections are restored by index, so they match only while the field and mode lists
    // keep their order.
    fieldComboBox.setSelectedIndex(parent.programValues.db_SearchField);
    searchTextField.setText(parent.programValues.db_CurrentSearchString);
    modeComboBox.setSelectedIndex(parent.programValues.db_SearchMode);
    caseCheckBox.setSelected(parent.programValues.db_CaseSensitiveAccountSearch);
    reverseCheckBox.setSelected(parent.programValues.db_SearchInReverse);
  }

  /**
   * Copies the form state into parent.programValues; performSearchInThread calls it before each
   * search and closeThis before closing, so setup can restore it next time.
   */
  public void saveSearchValues() {
    parent.programValues.db_SearchField = fieldComboBox.getSelectedIndex();
    parent.programValues.db_CurrentSearchString = searchTextField.getText();
    parent.programValues.db_SearchMode = modeComboBox.getSelectedIndex();
    parent.programValues.db_CaseSensitiveAccountSearch = caseCheckBox.isSelected();
    parent.programValues.db_SearchInReverse = reverseCheckBox.isSelected();
  }

  public void makeVisible() {
    this.setVisible(true);
    defaultAccountDisplay.revalidate();
    searchTextField.requestFocus();
  }

  private void closeThis() {
    saveSearchValues();

    parent.closeSearchWindow();
  }

  /**
   * Returns an empty string when nothing is selected, so callers can compare with equals without a
   * null check.
   */
  private String selectedSearchField() {
    String s = (String) fieldComboBox.getSelectedItem();
    if (s == null)
      s = "";
    return s;
  }

  /**
   * Index 0 is allFieldsTag; any index i above 0 maps to fieldNames[i - 1].
   */
  private int selectedSearchIndex() {
    return fieldComboBox.getSelectedIndex();
  }

  /**
   * Enter starts a search that includes the selected record, in defaultAccount as last set,
   * without re-reading the display's selection as the First and Next buttons do.
   */
  private void processFindKey(JTextField field, KeyEvent evt) {
    char c = evt.getKeyChar();
    if (c == KeyEvent.VK_ENTER) {
      performSearch(true);
    }
    else if (c == '+' || c == '-') {
      String sel = selectedSearchField();
      if (sel.equals("Date")) {
        CommonCode.handleDateField(evt, false);
      }
      else if (sel.equals("Number")) {
        CommonCode.handleCheckNumberField(evt, false);
      }
    }
    else {
      processKey(evt);
    }
  }

  /**
   * Ctrl+F saves the settings and closes the panel; F3 searches on from the selected record
   * without including it.
   */
  private void processKey(KeyEvent evt) {
    KeyStroke ks = KeyStroke.getKeyStrokeForEvent(evt);
    if (ks.equals(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK))) {
      this.closeThis();
    }
    else if (evt.getKeyCode() == KeyEvent.VK_F3) {
      performSearch(false);
    }
  }

  /*
   * Searching code
   */

  /**
   * Grabs the current account. Returns true if we found one.
   */
  private boolean setCurrentAccount() {
    // Refreshes defaultAccount from the display's selection before a button search; with no
    // account selected the button does nothing.
    defaultAccount = parent.displayHandler.getSelectedAccount();
    return (defaultAccount != null);
  }

  /**
   * Start a search that includes the selected transaction of the current account.
   */
  private void searchFirst() {
    if (setCurrentAccount()) {
      performSearch(true);
    }
  }

  /**
   * Find the next transaction that satisfies the current search criteria.
   */
  private void searchNext() {
    if (setCurrentAccount()) {
      performSearch(false);
    }
  }

  /**
   * Disable the global search and find-first buttons while a global search
   * is in progress, enable them otherwise.
   */
  private void setGlobalButton() {
    searchGlobalButton.setEnabled(!globalSearch);
    firstButton.setEnabled(!globalSearch);
  }

  /**
   * Initialize all variables for a new global search, starting at the
   * current account.
   */
  public void newGlobalSearch() {
    // The direction is read once from the Reverse box and held for the whole global pass.
    searchForward = !reverseCheckBox.isSelected();

    globalSearch = true;
    setGlobalButton();
    globalCounter = 0;
    globalTotal = 0;
    // The pass begins at the current account itself; globalPointer modulo the account count then
    // wraps it round to visit each account once.
    globalPointer = parent.accountHandler.indexForAccount(defaultAccount);
    performSearchGlobal();
  }

  /**
   * Start or continue a global search in a background thread.
   */
  public void performSearchGlobal() {
    // The account is captured now so the thread uses it for its dialogs even if defaultAccount
    // changes later.
    final Account def = defaultAccount;
    if (searchThread != null && searchThread.isAlive()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    searchThread = new Thread() {
      public void run() {
        // The search runs in an independent
        // thread, as it can take quite a while.
        performSearchGlobalInThread(def);
      }
    };
    searchThread.start();
    // The timer starts after the thread, so handleThreadReply always finds searchThread set.
    setupTimer();
  }

  private void setupTimer() {
    // Any earlier timer is stopped first so only one poller runs.
    if (timer != null) {
      timer.stop();
      timer = null;
    }
    timer = new Timer(timerInterval, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleThreadReply();
      }
    });
    timer.start();
  }

  /**
   * Runs on the Swing timer every timerInterval ms (250). After a reply, or once the search thread
   * has ended without one, it stops itself, so the next search has to start a new timer through
   * setupTimer.
   */
  private void handleThreadReply() {
    // This is called by a timer and picks up a match
    // reported by the search thread. The thread's end is read first, so a reply set just before
    // it ended is still seen below.
    boolean ended = !searchThread.isAlive();
    if (threadReply != null) {
      timer.stop();
      timer = null;

      // A Swing Timer fires on the event dispatch thread, so the found record is shown from there
      // rather than from the search thread.
      parent.displayHandler.showAccount(threadReply.acc, threadReply.record);
      Toolkit.getDefaultToolkit().beep();
      globalTotal++; // update found count
      // Cleared only after the match is shown, so a continued search hands over a fresh reply.
      threadReply = null;
    }
    else if (ended) {
      timer.stop();
      timer = null;
    }
  }

  /**
   * Perform a global search inside a thread. This returns after a match has
   * been found or after all accounts have been searched.
   * 
   * <p>
   * The search terminates after the acount before the current account has been
   * searched.
   */
  public void performSearchGlobalInThread(Account def) {
    // Holds the result of performSearchInThread: 1 stops the loop at a match, -1 (empty search
    // text) stops it without the summary, and 0 moves on to the next account.
    int validSearch = 0;
    String[] accounts = parent.accountHandler.getAccountFileNames();
    int len = accounts.length;
    // Example with 4 accounts and globalPointer 2: accounts 2, 3, 0 and 1 are visited in turn,
    // each with first set to true so its record 0 is checked too.
    while (globalCounter < accounts.length && validSearch == 0) {
      int index = globalPointer % len;
      Account acc = parent.accountHandler.getAccountByFileName(accounts[index]);
      // The pointer moves past each account before it is searched, so a continued pass resumes at
      // the following account, not after the matching record.
      globalPointer++;
      validSearch = performSearchInThread(acc, def, true);
      globalCounter++;
    }
    // Reached only by a pass that found nothing after every account was visited, so the last
    // match has been counted. It resets the state so the global and find-first buttons come
    // back, then reports the total.
    if (globalCounter >= len && validSearch == 0) {
      // Signal the end of the search
      globalCounter = 0;
      globalSearch = false;
      setGlobalButton();

      JOptionPane.showMessageDialog(defaultAccountDisplay, 
          "Searched " + len 
          + " accounts,\n" 
          + "found " + globalTotal + " case(s) of \""
          + searchTextField.getText() + "\"", 
          "Finished search", 
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Pairs a matching account with the record index the timer should show.
   */
  class ThreadAccountRecord {
    Account acc;
    int record;

    public ThreadAccountRecord(Account acc, int rec) {
      this.acc = acc;
      record = rec;
    }
  }

  /**
   * Perform a search in the current account, or continue the global search if
   * one is in progress.
   * 
   * @param start
   *          if true, the selected transaction is included in the search
   */
  public void performSearch(boolean start) {
    // While a global pass runs, Enter, F3 and Next all continue it, and the start flag has no
    // effect.
    if (globalSearch) {
      performSearchGlobal();
    }
    else {
      // A local search re-reads the direction from the Reverse box every time.
      searchForward = !reverseCheckBox.isSelected();
      performSearch(defaultAccount, start);
    }
  }

  /**
   * Same pattern as performSearchGlobal for one account: refuse while a thread is alive, capture
   * defaultAccount for the dialogs, then start the thread and the polling timer.
   */
  private void performSearch(final Account a, final boolean first) {
    final Account def = defaultAccount;
    if (searchThread != null && searchThread.isAlive()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    searchThread = new Thread() {
      public void run() {
        performSearchInThread(a, def, first);
      }
    };
    searchThread.start();
    setupTimer();
  }

  /**
   * The main method that performs a search in one account. Returns 1 if a
   * match was found, 0 if the search ended without one and -1 if there was
   * no search text.
   * 
   * @param first
   *          if true, check the starting transaction itself
   */
  final int performSearchInThread(Account a, Account def, boolean first) {
    // An empty search field returns -1 before the account is touched.
    String stext = searchTextField.getText();
    if (stext.length() == 0) {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(def.accountDisplay, 
          "Please enter some text\n to search for.", 
          "No Text Entered",
          JOptionPane.WARNING_MESSAGE);
      return -1;
    }
    saveSearchValues();
    // The mode is the combo index, matching the SEARCH_ constants.
    int mode = modeComboBox.getSelectedIndex();
    int pos = 0;
    int top = a.size();
    // An account with no transactions has nothing to search.
    if (top == 0) {
      return 0;
    }
    // A global search always starts at record 0 of each account. A local search starts at the
    // selected record. With none selected, or the empty row below the last one, it starts at the
    // first record, or at the last when searching in reverse.
    if (!globalSearch) {
      pos = a.getAccountDisplay().getSelectedRecord();
      if (pos == -1 || pos == top) {
        pos = (searchForward ? 0 : top - 1);
      }
    }
    // The record the loop must come back to; reaching it again after at least one step ends the
    // search without a match.
    int start = pos;

    startProgressBar(0, top, pos);
    // With first, pos steps back once so the loop's first step lands on start itself; forward from
    // record 2 it becomes 1, and record 2 is checked first. Without first, record 3 is checked
    // first and record 2 is never compared.
    if (first) {
      pos += (searchForward ? -1 : 1);
    }
    boolean caseSens = isCaseSensitive();

    // Lower-cased when the search is not case sensitive, matching the lower-casing of each field
    // value in searchTransaction.
    String search = (isCaseSensitive() ? stext : stext.toLowerCase());
    boolean found = false;
    Transaction t;
    // Keeps the start check from ending the loop on its first step when first has put pos back on
    // start.
    boolean justStarting = true;
    do {
      // Example, forward with top 5, start 2 and first false: records 3 and 4 are checked, 5 hits
      // the top and wraps to -1, records 0 and 1 follow, and reaching 2 again ends the search.
      pos += (searchForward ? 1 : -1);
      // is the maximum line == the top?
      if (pos == top) {
        // A global search wraps without asking; a local one asks and returns 0 if the user
        // declines.
        if (globalSearch) {
          pos = -1;
        }
        else {
          int r = JOptionPane.showConfirmDialog(def.accountDisplay, 
              "Reached end of account.\n"
              + "Continue at beginning?", 
              "Reached End",
              JOptionPane.YES_NO_OPTION);
          if (r != JOptionPane.YES_OPTION) {
            return 0;
          }
          pos = -1;
        }
        // The next step goes on at the first record, which is then checked against the start.
        justStarting = false;
        continue;
      } // check the beginning
      else if (pos == -1) {
        // Going back past record 0 wraps to top, so the next step lands on the last record.
        if (globalSearch) {
          pos = top;
        }
        else {
          int r = JOptionPane.showConfirmDialog(def.accountDisplay, 
              "Reached beginning of account.\n"
              + "Continue at end?", 
              "Reached Beginning",
              JOptionPane.YES_NO_OPTION);
          if (r != JOptionPane.YES_OPTION) {
            return 0;
          }
          pos = top;
        }
        justStarting = false;
        continue;
      } // have we returned *here*?
      else if (pos == start
               && !justStarting) {
        // In a global pass the account ends quietly so the caller moves on to the next account; a
        // local search reports that it is done.
        if (globalSearch) {
          return 0;
        }
        else {
          JOptionPane.showMessageDialog(def.accountDisplay, 
              "Finished searching for \"" + search + "\".", 
              "End Search",
              JOptionPane.INFORMATION_MESSAGE);
          return 0;
        }
      }

      justStarting = false;
      t = a.getTransaction(pos);
      updateProgressBar(pos);
      found = searchTransaction(t, search, mode, caseSens);
      if (found) {
        // The match is handed to the timer; the loop then ends and the thread returns 1.
        threadReply = new ThreadAccountRecord(a, pos);
      }
    }
    while (!found);
    stopProgressBar();
    return 1;
  }

  /**
   * Tests one transaction against the search text in the given mode, over either every name in
   * fieldNames or only the selected one, and stops at the first field that matches.
   */
  private boolean searchTransaction(Transaction t, String search, int mode,
                                    boolean caseSens) {
    boolean found = false;
    String[] searchFields = {
        ""};
    // Set the proper search fields
    String field = selectedSearchField();
    if (field.equals(allFieldsTag)) {
      searchFields = fieldNames;
    }
    else {
      // The minus one skips allFieldsTag at combo index 0.
      searchFields = new String[] {
          fieldNames[selectedSearchIndex() - 1]};
    }
    // The search text is also parsed as a date and as a number; whichever parse works switches the
    // exact and ordering modes from text to value comparison for date or double fields.
    long thisDate = CommonCode.timeForDisplayDateLenient(search);
    long otherDate = 0;
    // A result of zero or less is taken to mean the text is not a date.
    boolean dateMode = (thisDate > 0);
    double thisNum = 0, otherNum = 0;
    Double dnum = CommonCode.safeParseDouble(search);
    boolean numberMode = (dnum != null);
    if (numberMode)
      thisNum = dnum.doubleValue();

    try {
      for (int i = 0; i < searchFields.length && !found; i++) {
        // A name with no public field throws NoSuchFieldException, which ends the loop; found is
        // still false then, because the loop stops at the first match.
        Field f = t.getClass().getField(searchFields[i]);
        String value = DataFileManager.getFieldValueAsString(f, t);
        if (!caseSens)
          value = value.toLowerCase();
        boolean isDate = false;
        if (dateMode) {
          // Only the field named prefix + "Date" is compared as a date.
          isDate = searchFields[i].equals(prefix + "Date");
          if (isDate) {
            otherDate = CommonCode.timeForDbDate(value);
          }
        }

        boolean isNum = false;
        if (numberMode) {
          // isAssignableFrom(double.class) holds only for a field declared as primitive double,
          // whose boxed value is then read for the numeric comparison.
          isNum = f.getType().isAssignableFrom(double.class);
          if (isNum) {
            try {
              otherNum = (Double) f.get(t);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        switch (mode) {
        // Contains, begins and ends always compare the text form, even for dates and numbers.
        case SEARCH_CONTAINS:
          found = value.indexOf(search) != -1;
          break;
        case SEARCH_EXACT:
          if (isDate) {
            found = (otherDate == thisDate);
          }
          else if (isNum) {
            found = (otherNum == thisNum);
          }
          else {
            found = (value.equals(search));
          }
          break;
        case SEARCH_BEGINS:
          found = (value.indexOf(search) == 0);
          break;
        case SEARCH_ENDS:
          found = value.endsWith(search);
          break;
        // Example: search "9" against a double field holding 10.0 matches here numerically, while
        // the text comparison "10.0".compareTo("9") would be negative.
        case SEARCH_GT:
          if (isDate) {
            found = (otherDate > thisDate);
          }
          else if (isNum) {
            found = (otherNum > thisNum);
          }
          else {
            // Text compares lexicographically by character code, after any lower-casing.
            found = (value.compareTo(search) > 0);
          }
          break;
        case SEARCH_GTEQ:
          if (isDate) {
            found = (otherDate >= thisDate);
          }
          else if (isNum) {
            found = (otherNum >= thisNum);
          }
          else {
            found = (value.compareTo(search) >= 0);
          }
          break;
        case SEARCH_LT:
          if (isDate) {
            found = (otherDate < thisDate);
          }
          else if (isNum) {
            found = (otherNum < thisNum);
          }
          else {
            found = (value.compareTo(search) < 0);
          }
          break;
        case SEARCH_LTEQ:
          if (isDate) {
            found = otherDate <= thisDate;
          }
          else if (isNum) {
            found = (otherNum <= thisNum);
          }
          else {
            found = (value.compareTo(search) <= 0);
          }
          break;
        // An unknown mode index matches nothing.
        default:
        }
      }
    }
    catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    return found;
  }

  /**
   * Update the Progress Bar while searching.
   */
  public void startProgressBar(long lowvalue, long maxvalue, long start) {
    // The bar runs from 0 to the record count; values are cast to int for JProgressBar.
    progressBar.setMinimum((int) lowvalue);
    progressBar.setMaximum((int) maxvalue);
    progressBar.setValue((int) start);
  }

  public void updateProgressBar(long value) {
    progressBar.setValue((int) value);
  }

  public void stopProgressBar() {
    progressBar.setValue(progressBar.getMinimum());
  }

  private void help_accountsearch() {
    parent.launchHelp("AdvancedOperations.html#Searching_for_transactions");
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    searchTextField = new JTextField();
    fieldComboBox = new JComboBox<String>();
    modeComboBox = new JComboBox<String>();
    caseCheckBox = new JCheckBox();
    reverseCheckBox = new JCheckBox();
    firstButton = new MyJButton();
    nextButton = new MyJButton();
    searchGlobalButton = new MyJButton();
    closeButton = new MyJButton();
    helpButton = new MyJButton();
    progressBar = new JProgressBar();

    setLayout(new GridBagLayout());

    setBorder(new TitledBorder("Search in account"));
    // Key listeners on the panel and on each focusable control all route to processKey, so Ctrl+F
    // and F3 work wherever focus is.
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        formKeyPressed(evt);
      }
    });

    searchTextField.setToolTipText("What to search for");
    // The search field listens for typed keys, for Enter and '+'/'-', as well as pressed keys.
    searchTextField.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent evt) {
        searchTextFieldKeyTyped(evt);
      }
      public void keyPressed(KeyEvent evt) {
        searchTextFieldKeyPressed(evt);
      }
    });

    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    gridBagConstraints1.weightx = 1.0;
    add(searchTextField, gridBagConstraints1);

    fieldComboBox.setToolTipText("Where to search");
    fieldComboBox.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        fieldComboBoxKeyPressed(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(fieldComboBox, gridBagConstraints1);

    modeComboBox.setToolTipText("How to search");
    modeComboBox.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        modeComboBoxKeyPressed(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(modeComboBox, gridBagConstraints1);

    caseCheckBox.setText("Case");
    caseCheckBox.setToolTipText("Make search case sensitive");
    caseCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        caseCheckBoxItemStateChanged(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
    add(caseCheckBox, gridBagConstraints1);

    reverseCheckBox.setText("Reverse");
    reverseCheckBox.setToolTipText("Search in reverse");
    // Reverse has no listener; its state is read when each search starts.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
    add(reverseCheckBox, gridBagConstraints1);

    firstButton.setIcon(new ImageIcon(getClass().getResource("/icons/VCRStop.png")));
    firstButton.setToolTipText("Find first match");
    firstButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        firstButtonActionPerformed(evt);
      }
    });
    firstButton.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        firstButtonKeyPressed(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(firstButton, gridBagConstraints1);

    nextButton.setIcon(new ImageIcon(getClass().getResource("/icons/VCRPlay.png")));
    nextButton.setToolTipText("Find next match");
    nextButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        nextButtonActionPerformed(evt);
      }
    });
    nextButton.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent evt) {
        nextButtonKeyPressed(evt);
      }
    });
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(nextButton, gridBagConstraints1);

    searchGlobalButton.setIcon(new ImageIcon(getClass().getResource("/icons/World2.png")));
    searchGlobalButton.setToolTipText("Global search, all accounts");
    searchGlobalButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        searchGlobalButtonActionPerformed(evt);
      }
    });
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(searchGlobalButton, gridBagConstraints1);

    closeButton.setIcon(new ImageIcon(getClass().getResource("/icons/FolderOut.png")));
    closeButton.setToolTipText("Close search window");
    // Close is not focusable, so clicking it leaves focus where it was.
    closeButton.setFocusable(false);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        closeButtonActionPerformed(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    // Help and Close take fixed columns 8 and 9 on row 0, after the controls placed in order
    // before them.
    gridBagConstraints1.gridx = 9;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(closeButton, gridBagConstraints1);

    helpButton.setIcon(new ImageIcon(getClass().getResource("/icons/Help.png")));
    helpButton.setToolTipText("Provide context-sensitive help");
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        helpButtonActionPerformed(evt);
      }
    });
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 8;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
    add(helpButton, gridBagConstraints1);

    // The progress bar sits alone on row 1 and spans all ten columns.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.gridwidth = 10;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    add(progressBar, gridBagConstraints1);

  }

  private void helpButtonActionPerformed(ActionEvent evt) {
    help_accountsearch();
  }

  private void searchGlobalButtonActionPerformed(ActionEvent evt) {
    newGlobalSearch();
  }

  private void caseCheckBoxItemStateChanged(ItemEvent evt) {
    setCaseSensitive();
  }

  private void closeButtonActionPerformed(ActionEvent evt) {
    closeThis();
  }

  private void nextButtonActionPerformed(ActionEvent evt) {
    searchNext();
  }

  private void firstButtonActionPerformed(ActionEvent evt) {
    searchFirst();
  }

  private void setCaseSensitive() {
    parent.programValues.db_CaseSensitiveAccountSearch = isCaseSensitive();
  }

  /**
   * Reads the saved setting, which saveSearchValues updates from the Case box before each search
   * reads it here.
   */
  private boolean isCaseSensitive() {
    return parent.programValues.db_CaseSensitiveAccountSearch;
  }

  /**
   * Typed characters go to processFindKey; the pressed-key handlers below all go to processKey.
   */
  final void searchTextFieldKeyTyped(KeyEvent evt) {
    processFindKey(searchTextField, evt);
  }

  final void searchTextFieldKeyPressed(KeyEvent evt) {
    processKey(evt);
  }

  final void modeComboBoxKeyPressed(KeyEvent evt) {
    processKey(evt);
  }

  final void nextButtonKeyPressed(KeyEvent evt) {
    processKey(evt);
  }

  final void firstButtonKeyPressed(KeyEvent evt) {
    processKey(evt);
  }

  final void fieldComboBoxKeyPressed(KeyEvent evt) {
    processKey(evt);
  }

  final void formKeyPressed(KeyEvent evt) {
    processKey(evt);
  }

  // Variables declaration
  private JTextField searchTextField;
  private JButton searchGlobalButton;
  private JButton firstButton;
  private JComboBox modeComboBox;
  private JComboBox fieldComboBox;
  private JProgressBar progressBar;
  private JButton closeButton;
  private JCheckBox reverseCheckBox;
  private JButton nextButton;
  private JButton helpButton;
  private JCheckBox caseCheckBox;

}
