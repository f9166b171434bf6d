/*
 * Displays one account's transactions as a read-only Swing table, with one or two table rows per
 * transaction, plus an ending-balance label and a popup menu of account actions. The table model
 * holds no data. Each cell's text, alignment and colors are produced on demand by a single shared
 * renderer, which calls formatDisplayRow and then formatBankRow or formatInvestmentRow against the
 * live Account. Layout is rebuilt by setupDisplay and setupTable whenever the table is shown or
 * the line mode changes. The display mode picks rows out of the colNames, colWidths and
 * colJustifications tables. Every selection-based action (edit, delete, jump, scroll) converts
 * between table rows and transaction indexes by dividing by or multiplying by the rows per
 * transaction. Dragging the vertical scroll bar can hide the table and show the date under the
 * thumb in a FloatingWindow.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Holds the per-account display state: the mode derived from the account type, the line-mode flag,
 * and lookup tables that give each mode its column titles, character widths and alignments.
 */
public final class AccountDisplay extends JPanel {
    //reference to parent form
    PLCash parent = null;

    //Instance data object for this window
    Account account = null;

    //floating window showing the date while scrolling
    FloatingWindow floatingWindow;

    //one or two line mode flag
    boolean oneLineMode = false;

    //row renderer
    MyTableCellRenderer tableRenderer;

    //values for display mode
    final int MODE_BANK = 0;
    /**
     * The mode values double as row selectors: colWidths and colJustifications are indexed by the
     * mode directly, while colNames is indexed by the mode times two plus a line-mode offset.
     */
    final int MODE_CCARD = 1;
    final int MODE_INVESTMENT = 2;

    //current mode
    int displayMode = MODE_BANK;

    //column names (by display mode and by transaction mode - one line or two)
    String[][] colNames = {
        {"Date", "Num", "Payee", "Category", "Payment", "", "Deposit", "", "C", "Balance", ""},
        {"Date", "Num", "Payee/cat", "Memo", "Payment", "", "Deposit", "", "C", "Balance", ""},
        {"Date", "Ref", "Payee", "Category", "Charge", "", "Deposit", "", "C", "Balance", ""},
        {"Date", "Ref", "Payee/cat", "Memo", "Charge", "", "Deposit", "", "C", "Balance", ""},
        {"Date", "Action", "Security", "Price", "", "Shares", "", "Amount", "", "C", "Shr Bal", ""},
        {"Date", "Action/memo", "Security", "Price/Xfer", "", "Shares", "", "Amount/Comm", "", "C", "Shr Bal", ""},};

    //max widths of columns in characters by display mode (-1 leaves the width free)
    int[][] colWidths = {
        {10, 11, -1, -1, 10, 2, 10, 2, 1, 11, 2},
        {10, 11, -1, -1, 10, 2, 10, 2, 1, 11, 2},
        {10, -1, 16, -1, 2, 10, 4, 14, 2, 1, 11, 4},};

    //column justifications set by display mode (indexes into colConstants)
    //0 == left, 1 == center, 2 == right
    int[][] colJustifications = {
        {2, 2, 0, 0, 2, 2, 2, 2, 1, 2, 2},
        {2, 2, 0, 0, 2, 2, 2, 2, 1, 2, 2},
        {2, 0, 0, 2, 2, 2, 2, 2, 2, 1, 2, 2},};

    //contants for alignment
    int[] colConstants = {SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT};

    //border for table cells
    private EmptyBorder tableCellBorder;

    /**
     * Monospaced font at the size from program settings, used by the cells, the header and the
     * floating window. Its metrics drive both column widths and row height in setColumnWidths.
     */
    private Font displayFont;

    //flags when this form needs to scroll to bottom
    private boolean scrollToBottom = false;

    /** Creates new form AccountDisplay */
    public AccountDisplay(Account acc, PLCash parent, boolean toBottom) {
        this.parent = parent;
        this.account = acc;
        this.scrollToBottom = toBottom;

        setBorder(new TitledBorder("Account data table: " + acc.db_Name));
        tableCellBorder = new EmptyBorder(0, 2, 0, 2);
        // initComponents must run before anything below, because every later step uses the table,
        // scroll pane or menu items it creates.
        initComponents();
        // Passing false copies the stored program setting into the menu check box, rather than
        // writing the check box back to the setting.
        setViewTableContents(false);

        //display font and floating window
        displayFont = new Font("Monospaced", Font.PLAIN, parent.programValues.db_TableFontSize);
        // The header shares the cell font so header titles fit in columns sized in characters of
        // this font.
        accountTable.setFont(displayFont);
        accountTable.getTableHeader().setFont(displayFont);
        floatingWindow = new FloatingWindow(displayFont);

        //mouse listeners for the floating window while scrolling

        scrollPane.getVerticalScrollBar().addMouseMotionListener(new MouseMotionAdapter() {

            // Drag and release on the vertical scroll bar show and hide the floating date;
            // scrollVertMouseDragged does the work.
            public void mouseDragged(MouseEvent evt) {
                scrollVertMouseDragged(evt);
            }
        });
        scrollPane.getVerticalScrollBar().addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent evt) {
                scrollVertMouseReleased(evt);
            }
        });
    }

    //initialization routine after window is shown
    public void setupDisplay() {
        // setupDisplay runs on componentShown and after each line-mode change; with no account
        // there is nothing to lay out.
        if (account == null) {
            return;
        }

        //convenience
        oneLineMode = account.db_OneLineMode;
        // The account's stored flag overrides the field here, which is why setOneLineMode writes
        // the account before calling this method.
        oneLineCheckBoxMenuItem.setSelected(oneLineMode);

        // Type 3 selects the investment layout and type 2 the credit card layout; every other
        // type, including unknown values, falls back to the bank layout.
        if (account.type == 3) {
            displayMode = MODE_INVESTMENT;
        } else if (account.type == 2) {
            displayMode = MODE_CCARD;
        } else {
            displayMode = MODE_BANK;
        }
        setupTable();
    }

    /**
     * Row count of the model built by setupTable: one row per transaction slot in one-line mode,
     * two in two-line mode.
     */
    private int tableRows;

    /**
     * Rebuilds the whole model on each call, so a mode switch or reload replaces column titles,
     * row count and widths together.
     */
    private void setupTable() {
        // The row of colNames is the mode times two, plus 1 in two-line mode. For example, credit
        // card in two-line mode gives 1*2+1 = 3, whose titles are Ref, Payee/cat and Memo.
        Vector colnv = new Vector(Arrays.asList(colNames[displayMode * 2 + (oneLineMode ? 0 : 1)]));
        // One slot more than the account's size. The renderer asks account.getTransaction for
        // every slot, including this last one. With 5 transactions there are 6 slots, which gives
        // 12 rows in two-line mode.
        int sz = account.size() + 1;
        tableRows = oneLineMode ? sz : sz * 2;
        // The model only fixes the row and column counts. Cells are never read from it, because
        // the renderer pulls text straight from the account. Editing is turned off, so changes go
        // through the editor form opened by editTransaction.
        DefaultTableModel tm = new DefaultTableModel(colnv, tableRows) {

            public boolean isCellEditable(int r, int c) {
                return false;
            }
        };

        //single renderer for all tables
        tableRenderer = new MyTableCellRenderer(AccountDisplay.this);
        // One label renders every cell whose column class is Object, which with DefaultTableModel
        // is every column.
        accountTable.setDefaultRenderer(Object.class, tableRenderer);

        // setModel recreates the table's columns from the model, so setColumnWidths must run after
        // it for the widths to stick.
        accountTable.setModel(tm);
        setColumnWidths();

        //if form is new, scroll to bottom row
        if (scrollToBottom) {
            // One-shot scroll for a freshly opened form. The flag is cleared so later rebuilds,
            // such as mode switches, do not jump to the end again.
            int bottom = accountTable.getRowCount() - 1;
            scrollToRow(bottom, bottom, false);
            scrollToBottom = false;
        }
        updateLabels();
        // Focus goes to the table so key presses reach processKeys through the table's key
        // listener.
        accountTable.requestFocus();
    }

    //scrolls table to current transaction or rows
    public void scrollToTransaction(int index, boolean select) {
        // Converts a transaction index to its table rows. In two-line mode, transaction 4 covers
        // rows 8 and 9.
        int height = oneLineMode ? 1 : 2;

        index *= height;
        scrollToRow(index, index + height - 1, select);
    }

    //moves to and highlights rows
    public void scrollToRow(int fromRow, int toRow, boolean select) {
        // Pads the visible range by three rows on each side, then clamps both ends into the table.
        // For example, rows 0 and 1 in a 3-row table give va = -3 (clamped to 0) and vb = 4
        // (clamped to 2).
        int rows = accountTable.getRowCount();
        //pad display by full row
        int va = fromRow - 3;
        int vb = toRow + 3;

        va = (va >= rows) ? rows - 1 : va;
        va = (va < 0) ? 0 : va;

        vb = (vb >= rows) ? rows - 1 : vb;
        vb = (vb < 0) ? 0 : vb;
        //mark cell range
        Rectangle ra = accountTable.getCellRect(va, 0, true);
        Rectangle rb = accountTable.getCellRect(vb, 0, true);

        ra.add(rb);
        //scroll to range if possible
        final Rectangle r = new Rectangle(ra);

        // invokeLater defers the scroll until the current event has finished, rather than running
        // it inside it.
        SwingUtilities.invokeLater(

                new Runnable() {

                    public void run() {
                        accountTable.scrollRectToVisible(r);
                    }
                });

        //highlight rows
        if (select) {
            // Selection uses the unpadded rows, clamped separately, so only the requested rows are
            // highlighted.
            fromRow = (fromRow >= rows) ? rows - 1 : fromRow;
            fromRow = (fromRow < 0) ? 0 : fromRow;

            toRow = (toRow >= rows) ? rows - 1 : toRow;
            toRow = (toRow < 0) ? 0 : toRow;
            accountTable.setRowSelectionInterval(fromRow, toRow);
        }
    }

    //sets column widths acoording to settings above
    private void setColumnWidths() {
        TableColumn column = null;
        Font tf = accountTable.getFont();
        FontMetrics fm = accountTable.getFontMetrics(tf);
        // 'W' is used as the character width. In the monospaced display font, every character has
        // this width.
        int charWidth = fm.charWidth('W');
        // Row height is one full line of the font: ascent plus descent plus leading.
        int charHeight = fm.getAscent() + fm.getDescent() + fm.getLeading();

        accountTable.setRowHeight(charHeight);

        for (int i = 0; i < colWidths[displayMode].length; i++) {
            column = accountTable.getColumnModel().getColumn(i);

            // Columns marked -1 get no fixed width and share whatever space the fixed columns
            // leave.
            if (colWidths[displayMode][i] > 0) {
                Insets in = tableCellBorder.getBorderInsets();
                // The insets are counted twice on each side. With the 2-pixel left and right
                // border and a 'W' 8 pixels wide, a 10-character column becomes 10*8 + 4 + 4 = 88
                // pixels.
                int width = colWidths[displayMode][i] * charWidth + in.left * 2 + in.right * 2;

                // Setting preferred, maximum and minimum to the same value locks the column so the
                // user cannot resize it.
                column.setPreferredWidth(width);
                column.setMaxWidth(width);
                column.setMinWidth(width);
            }
        }
    }

    //listens for table model changes
    class DataListener implements TableModelListener {

        TableModel model;

        /**
         * Registers on whatever model the table holds at construction time; a model later
         * installed by setupTable is a different object.
         */
        DataListener(JTable table) {
            model = table.getModel();
            model.addTableModelListener(this);
        }

        public void tableChanged(TableModelEvent evt) {
            int row = evt.getFirstRow();
            int column = evt.getColumn();
            model.getColumnName(column);
            model.getValueAt(row, column);
        }
    }

    //update the ending balance labels
    protected void updateLabels() {
        // Builds HTML so the JLabel can color parts of the text. Colors come from
        // CommonCode.wrapHTMLColorOnDouble using two colors taken from the program settings.
        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        String colorSpec = "#c000c0";

        // Investment accounts show both market value and share balance. The last argument is true
        // only for the share balance and false for currency values.
        if (account.type == 3) {
            sb.append("Ending Market Value: ");
            sb.append(CommonCode.wrapHTMLColorOnDouble(account.db_Balance, parent.programValues.db_BoldCurrencyColor, parent.programValues.db_RedColor, false));
            sb.append("\t\tEnding Share Balance: ");
            sb.append(CommonCode.wrapHTMLColorOnDouble(account.db_ShareBalance, parent.programValues.db_BoldCurrencyColor, parent.programValues.db_RedColor, true));
        } else {
            sb.append("Ending Balance: ");
            sb.append(CommonCode.wrapHTMLColorOnDouble(account.db_Balance, parent.programValues.db_BoldCurrencyColor, parent.programValues.db_RedColor, false));
        }
        sb.append("</html>");
        balanceWindow.setText(sb.toString());
    }

    //change a 2-row mode to 1-row
    private void setOneLineMode(boolean lineMode) {
        // The account must be updated first, because setupDisplay reloads oneLineMode from
        // account.db_OneLineMode and would otherwise undo the change.
        account.db_OneLineMode = lineMode;//sets db value for user changes

        oneLineMode = lineMode;
        oneLineCheckBoxMenuItem.setSelected(lineMode);
        // Rebuilds the table, since the row count, column titles and row-to-transaction mapping
        // all depend on the line mode.
        setupDisplay();
    }

    //listener for modifier menu change
    private void changeModes() {
        // The check box has already toggled by the time the action fires, so getState is the new
        // mode.
        setOneLineMode(oneLineCheckBoxMenuItem.getState());
    }

    //renders every cell; the text and colors come from formatDisplayRow
    static final class MyTableCellRenderer extends JLabel implements TableCellRenderer {

        /**
         * A back reference is needed because the class is static and formatting lives in the
         * enclosing panel.
         */
        private final AccountDisplay display;

        /**
         * A single label is reused to paint every cell. It is made opaque because a JLabel does
         * not paint its background otherwise, and the row colors would not show.
         */
        public MyTableCellRenderer(AccountDisplay form) {
            super();

            this.display = form;

            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setFont(display.displayFont);
            setBorder(display.tableCellBorder);
        }

        public Component getTableCellRendererComponent
                (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // formatDisplayRow resets background, foreground and alignment on every call. This
            // matters because the reused label would otherwise carry the previous cell's colors
            // over.
            String s = display.formatDisplayRow(this, row, column);
            //set values into the label

            setText(s);

            //set row colors
            if (isSelected) {
                // Selection colors are applied last, so they override the alternating row color
                // chosen in formatDisplayRow.
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            }
            return this;
        }
    }

    //prepare row for display
    String formatDisplayRow(JLabel cell, int row, int column) {

        //set row colors
        cell.setBackground((row & 1) == 0 ? parent.programValues.db_EvenRowColor : parent.programValues.db_OddRowColor);
        // Default text color, which a later setTableCellTextColor call may replace for balance and
        // commission cells.
        cell.setForeground(parent.programValues.db_BlackColor);
        String s = "";
        // Maps a table row to a transaction. In two-line mode, row 7 gives transaction 3.
        int ti = oneLineMode ? row : (row / 2);
        Transaction t = account.getTransaction(ti);

        // 0 means the first line of a transaction and 1 the second. In one-line mode every row is
        // a first line; in two-line mode, row 7 gives 1.
        int rowFlag = oneLineMode ? 0 : (row & 1);

        //set justification
        cell.setHorizontalAlignment(colConstants[colJustifications[displayMode][column]]);

        // Bank and credit card share one formatter, because their layouts differ only in column
        // titles.
        if (displayMode == MODE_INVESTMENT) {
            s = formatInvestmentRow(cell, t, column, rowFlag);
        } else {
            s = formatBankRow(cell, t, column, rowFlag);
        }
        return s;
    }

    //prepare an investment account row for display
    String formatInvestmentRow(JLabel cell, Transaction t, int column, int rowFlag) {
        String s = "";

        // The first line fills columns 0 to 11. Any column not listed in either switch stays
        // blank.
        if (rowFlag == 0) {
            switch (column) {
                case 0:
                    s = t.displayDate;//date
                    break;
                case 1:
                    s = t.db_Number;//action
                    break;
                case 2:
                    s = t.db_Security;//security
                    break;
                case 3:
                    // price

                    if (CommonCode.nonZero(t.db_Price)) {
                        // Money-like values are split into a dollar column and a cent column. A
                        // zero value leaves both blank rather than showing 0.
                        s = CommonCode.getDollarString(t.db_Price, false);
                    }
                    break;
                case 4:
                    // price cents

                    if (CommonCode.nonZero(t.db_Price)) {
                        s = CommonCode.getCentString(t.db_Price, false);
                    }
                    break;
                case 5:
                    // shares

                    if (CommonCode.nonZero(t.db_Shares)) {
                        // Shares are shown without their sign and with true as the second
                        // argument; amount and price pass false.
                        s = CommonCode.getAbsDollarString(t.db_Shares, true);
                    }
                    break;
                case 6:
                    // shares cents

                    if (CommonCode.nonZero(t.db_Shares)) {
                        s = CommonCode.getCentString(t.db_Shares, true);
                    }
                    break;
                case 7:
                    // amount

                    if (CommonCode.nonZero(t.db_Amount)) {
                        // The amount is shown without sign, so the sign is not visible in this
                        // column.
                        s = CommonCode.getAbsDollarString(t.db_Amount, false);
                    }
                    break;
                case 8:
                    // amount cents

                    if (CommonCode.nonZero(t.db_Amount)) {
                        s = CommonCode.getCentString(t.db_Amount, false);
                    }
                    break;
                case 9:
                    // clr

                    s = t.db_Cleared ? "R" : "";
                    break;
                case 10:
                    // shr bal

                    CommonCode.setTableCellTextColor(cell, t.shareBalance, parent.programValues.db_RedColor);
                    // The color is set before the text is returned, so the reused label takes its
                    // color from this transaction's share balance and not from the previous cell.
                    s = CommonCode.getDollarString(t.shareBalance, true);
                    break;
                case 11:
                    // shr bal cents

                    CommonCode.setTableCellTextColor(cell, t.shareBalance, parent.programValues.db_RedColor);
                    s = CommonCode.getCentString(t.shareBalance, true);
                    break;
            }
        } else {
            // The second line fills only columns 1, 3, 7 and 8: memo, category or split marker,
            // and commission.
            switch (column) {
                case 1:
                    // memo

                    s = t.db_Memo;
                    break;
                case 3:
                    // transfer category


                    if (!oneLineMode) {
                        // rowFlag is 1 only in two-line mode, so this check holds whenever this
                        // branch runs. A non-null splits list shows -Split-, even when it is
                        // empty.
                        s = (t.splits != null) ? "-Split-" : t.db_Category;
                    }
                    break;
                case 7:
                    // comm


                    if (CommonCode.nonZero(t.db_Commission)) {
                        // Commission is colored by its own value, using the red color from the
                        // settings.
                        CommonCode.setTableCellTextColor(cell, t.db_Commission, parent.programValues.db_RedColor);
                        s = CommonCode.getDollarString(t.db_Commission, false);
                    }
                    break;
                case 8:
                    // comm cents

                    if (CommonCode.nonZero(t.db_Commission)) {
                        CommonCode.setTableCellTextColor(cell, t.db_Commission, parent.programValues.db_RedColor);
                        s = CommonCode.getCentString(t.db_Commission, false);
                    }
                    break;
            }
        }
        return s;
    }

    //prepare a bank or credit card account transaction for display
    String formatBankRow(JLabel cell, Transaction t, int column, int rowFlag) {
        String s = "";

        // The first line holds date, number, payee, the amount split into payment or deposit
        // columns, cleared flag and balance.
        if (rowFlag == 0) {
            switch (column) {
                case 0:
                    s = t.displayDate;//date
                    break;
                case 1:
                    s = t.db_Number;//num
                    break;
                case 2:
                    s = t.db_Payee;//payee
                    break;
                case 3:
                    // category


                    if (oneLineMode) {
                        // The category shares the first line only in one-line mode; in two-line
                        // mode it moves to column 2 of the second line.
                        s = (t.splits != null) ? "-Split-" : t.db_Category;
                    }
                    break;
                case 4:
                    // pymt

                    if (t.db_Amount < 0) {
                        // Negative amounts are payments and are shown without sign. For example,
                        // -45.10 fills the payment columns and leaves deposit blank. A zero amount
                        // fills neither pair.
                        s = CommonCode.getAbsDollarString(t.db_Amount, false);
                    }
                    break;
                case 5:
                    // pymnt cents

                    if (t.db_Amount < 0) {
                        s = CommonCode.getCentString(t.db_Amount, false);
                    }
                    break;
                case 6:
                    // dpst

                    if (t.db_Amount > 0) {
                        // Positive amounts fill only the deposit columns.
                        s = CommonCode.getDollarString(t.db_Amount, false);
                    }
                    break;
                case 7:
                    // dpst cents

                    if (t.db_Amount > 0) {
                        s = CommonCode.getCentString(t.db_Amount, false);
                    }
                    break;
                case 8:
                    // clr

                    s = t.db_Cleared ? "R" : "";
                    // Only the cleared flag shows as R; otherwise the cell is empty.
                    break;
                case 9:
                    // balance

                    CommonCode.setTableCellTextColor(cell, t.balance, parent.programValues.db_RedColor);
                    // The running balance is colored by its own value before its text is returned.
                    s = CommonCode.getDollarString(t.balance, false);
                    break;
                case 10:
                    // bal cents

                    CommonCode.setTableCellTextColor(cell, t.balance, parent.programValues.db_RedColor);
                    s = CommonCode.getCentString(t.balance, false);
                    break;
            }
        } else {
            switch (column) {
                // Second line in two-line mode: category or split marker under Payee/cat, and memo
                // under Memo.
                case 2:
                    // category

                    s = (t.splits != null) ? "-Split-" : t.db_Category;
                    break;
                case 3:
                    // memo

                    s = t.db_Memo;
                    break;
            }
        }
        return s;
    }

    //***********************************
    //GUI interaction methods
    //***********************************
    //scroll pane mouse/key listeners allow the scrolling window to 
    //display while scrolling
    final void scrollVertMouseDragged(MouseEvent evt) {
        // A popup trigger on the scroll bar opens the menu instead of starting the date display.
        if (handleMenu(evt)) {
            return;
        }
        // When table contents stay visible while scrolling, normal Swing scrolling is left alone.
        if (parent.programValues.db_ShowTableContentsWhileScrolling) {
            return;
        }
        // The table is hidden for the rest of the drag, so only the floating date shows the
        // position. scrollVertMouseReleased makes it visible again.
        scrollPane.getViewport().setVisible(false);
        JScrollBar vb = scrollPane.getVerticalScrollBar();
        // Viewport height, used to move the probe point from the top of the view toward its bottom
        // as the thumb moves down.
        double top = scrollPane.getViewport().getSize().height;
        double m = vb.getMaximum() - vb.getVisibleAmount();
        double v = vb.getValue();
        // Fraction of the way through the scrollable range, from 0 at the top to 1 at the end.
        double pr = v / m;

        // For example, value 500, maximum 2000 and visible 400 give m = 1600 and pr = 0.3125. With
        // a 400-pixel viewport, v becomes 500 + 125 = 625.
        v += pr * top;

        // Continuing the example: with 16-pixel rows, y 625 is row 39, which is transaction 19 in
        // two-line mode.
        int r = accountTable.rowAtPoint(new Point(0, (int) v));
        // Past the last row, rowAtPoint returns -1, so the last row is used instead.
        if (r == -1) {
            r = accountTable.getRowCount() - 1;
        }
        r /= (oneLineMode ? 1 : 2);

        Transaction t = account.getTransaction(r);
        // The date of the transaction under the probe point is what the floating window shows.
        long tm = t.getTime();
        floatingWindow.setMessage(CommonCode.mediumDateForTime(tm));

        Point p = vb.getLocationOnScreen();
        // place the window left of the scroll bar, centered on the mouse
        int x = p.x - (floatingWindow.getSize().width + 8);
        int y = p.y + evt.getY() - (floatingWindow.getSize().height / 2);

        floatingWindow.showAt(new Point(x, y));
    }

    /**
     * Mirrors the drag handler: it ignores popup triggers and the contents-visible setting, and
     * otherwise hides the date and shows the table again.
     */
    final void scrollVertMouseReleased(MouseEvent evt) {
        if (handleMenu(evt)) {
            return;
        }
        if (parent.programValues.db_ShowTableContentsWhileScrolling) {
            return;
        }
        floatingWindow.hideWindow();
        scrollPane.getViewport().setVisible(true);
    }

    //handles popup menus
    private boolean handleMenu(MouseEvent evt) {
        // Called on both press and release, because platforms differ in which of the two events is
        // the popup trigger. Returns true when the menu was shown, so callers can stop.
        if (evt.isPopupTrigger()) {
            // Syncs the check box with the current setting before showing the menu, since the
            // setting is shared program-wide.
            viewTableContentsCheckBoxMenuItem.setSelected(parent.programValues.db_ShowTableContentsWhileScrolling);
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            return true;
        }
        return false;
    }

    //close this window
    private void closeThisWindow() {
        // Closes the account before its tab is removed.
        account.close();
        parent.displayHandler.closeTab(this);
    }

    //loading this form and editing transactions
    private void handleMouseClick(MouseEvent evt) {
        int clicks = evt.getClickCount();

        // A double click opens the editor. If parent.checkChanged returns false, the click is
        // consumed and nothing is loaded.
        if (clicks == 2) {
            if (!parent.checkChanged()) {
                evt.consume();
                return;
            }

            editTransaction();
        } else {
            //single click handler
            //if a transaction is open in the edit window, and user attempts to open
            //another in same account, go ahead
            if (parent.editorFormIsLoaded()) {
                // A single click only follows the selection into the editor when the editor is
                // already open; otherwise it just selects the row.
                if (!parent.checkChanged()) {
                    evt.consume();
                    return;
                }
                editTransaction();
            }
        }
    }

    //load edit form
    private void editTransaction() {
        // getSelectedRow is -1 when nothing is selected.
        int i = accountTable.getSelectedRow();

        // floorDiv keeps -1 at -1, where plain division would turn it into transaction 0.
        i = oneLineMode ? i : Math.floorDiv(i, 2);
        parent.loadEditorForm(account, i);
    }

    //delete whatever is selected
    public void deleteTransactions() {
        // A transaction spans two rows in two-line mode, so selected rows must be divided and
        // de-duplicated before deleting.
        int[] toDelete = accountTable.getSelectedRows();
        int div = oneLineMode ? 1 : 2;
        // The sorted set removes duplicates and orders the indexes. For example, rows 4, 5 and 6
        // in two-line mode give 2, 2 and 3, so the set is {2, 3}.
        TreeSet set = new TreeSet();

        for (int i = 0; i < toDelete.length; i++) {
            // convert table row to transaction index
            int v = toDelete[i] / div;
            // Skips indexes past the transaction list, such as the extra slot that setupTable adds
            // after the last transaction.
            if (v >= 0 && v < account.transactionList.size()) {
                set.add(v);
            }
        }
        Integer[] deleteList = (Integer[]) set.toArray(new Integer[0]);

        // The edit window is closed only when the account reports that deletion happened.
        if (account.deleteTransactions(deleteList, true)) {
            parent.closeEditWindow();
        }
    }

    //go to other side if possible
    private void goToTransfer() {
        // Uses the first selected row's transaction. With no selection this passes -1 to
        // getTransaction.
        int row = getSelectedRecord();
        Transaction t = account.getTransaction(row);

        // A split transaction jumps by its first split, not by the parent transaction.
        if (t.splits != null && t.splits.size() > 0) {
            // use the first split
            t = (Transaction) t.splits.get(0);
        }
        // Searches all accounts in the data map for the matching transaction. A null result means
        // no match was found.
        TransactionLocation tl = CommonCode.locateTransaction(parent.accountHandler.dataMap, account, t, 0);

        if (tl != null) {
            // The found transaction's position in its account is passed to showAccount so that
            // account opens scrolled to it.
            int r = tl.a.indexOf(tl.t);
            parent.displayHandler.showAccount(tl.a, r);
        } else {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(null, "Cannot jump to \"" + t.db_Category + "\".", "Jump to Transfer", JOptionPane.ERROR_MESSAGE);
        }
    }

    //ensures table is ready for key operations
    public void tableFocus() {

        // Deferred so the focus request runs after the current event, for example once a tab
        // switch has finished.
        SwingUtilities.invokeLater(

                new Runnable() {

                    public void run() {
                        accountTable.requestFocus();
                    }
                });
    }

    //reloads the current account
    private void refreshAccountAndDisplay() {
        account.refreshTable();
    }

    //returns the transaction index of the selected row
    public int getSelectedRecord() {
        // Returns -1 for no selection; otherwise returns the row divided by the rows per
        // transaction.
        int row = accountTable.getSelectedRow();
        int div = oneLineMode ? 1 : 2;

        row = Math.floorDiv(row, div);
        return row;
    }

    //handles control keys from table
    private void processKeys(KeyEvent kv) {
        // Any Ctrl key with a printable character opens the popup menu at the panel's center, so
        // the menu is reachable from the keyboard.
        if (kv.isControlDown() && kv.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
            popupMenu.show(this, getSize().width / 2, getSize().height / 2);
        } else if (kv.getKeyCode() == KeyEvent.VK_F3) {
            // F3 repeats the last search in this account.
            parent.searchAgain(account);
        }
    }

    //load the reconcile form
    public void reconcile() {
        // Opens reconciliation as a separate tab named after the account.
        ReconcileForm rf = new ReconcileForm(parent, account);

        parent.displayHandler.addComp("Reconcile " + account.db_Name, rf);
    }

    //write data back to db when user changes value
    private void setViewTableContents(boolean write) {
        // true copies the check box into the shared setting, and false copies the setting into the
        // check box.
        if (write) {
            parent.programValues.db_ShowTableContentsWhileScrolling = viewTableContentsCheckBoxMenuItem.isSelected();
        } else {
            viewTableContentsCheckBoxMenuItem.setSelected(parent.programValues.db_ShowTableContentsWhileScrolling);
        }
    }

    //print pending checks
    private void printChecks() {
        parent.printChecks(account);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">    
    private void initComponents() {
        // Builds the popup menu, the scroll pane with the table, and the total panel, and wires
        // each event to the handler methods below.
        popupMenu = new JPopupMenu();
        searchMenuItem = new JMenuItem();
        editMenuItem = new JMenuItem();
        goToMenuItem = new JMenuItem();
        closeMenuItem = new JMenuItem();
        closeAllMenuItem = new JMenuItem();
        reconcileMenuItem = new JMenuItem();
        printChecksMenuItem = new JMenuItem();
        refreshMenuItem = new JMenuItem();
        oneLineCheckBoxMenuItem = new JCheckBoxMenuItem();
        viewTableContentsCheckBoxMenuItem = new JCheckBoxMenuItem();
        jSeparator1 = new JSeparator();
        deleteMenuItem = new JMenuItem();
        scrollPane = new JScrollPane();
        accountTable = new JTable();
        totalPanel = new JPanel();
        balanceWindow = new JLabel();

        searchMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        searchMenuItem.setText("Find");
        searchMenuItem.setToolTipText("Search for specific text");
        searchMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                searchMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(searchMenuItem);

        editMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK));
        editMenuItem.setText("Edit");
        editMenuItem.setToolTipText("Edit this transaction (two clicks works also)");
        editMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                editMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(editMenuItem);

        goToMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK));
        goToMenuItem.setText("Go to transfer");
        goToMenuItem.setToolTipText("Only works for account names enclosed in [ ]");
        goToMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                goToMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(goToMenuItem);

        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        closeMenuItem.setText("Close");
        closeMenuItem.setToolTipText("Close this account");
        closeMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(closeMenuItem);

        closeAllMenuItem.setText("Close All");
        closeAllMenuItem.setToolTipText("Close all open accounts");
        closeAllMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeAllMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(closeAllMenuItem);

        reconcileMenuItem.setText("Reconcile");
        reconcileMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                reconcileMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(reconcileMenuItem);

        printChecksMenuItem.setText("Print Checks");
        printChecksMenuItem.setToolTipText("Print any pending checks");
        printChecksMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printChecksMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(printChecksMenuItem);

        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                refreshMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(refreshMenuItem);

        oneLineCheckBoxMenuItem.setText("One line display");
        oneLineCheckBoxMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                oneLineCheckBoxMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(oneLineCheckBoxMenuItem);

        viewTableContentsCheckBoxMenuItem.setText("View contents while scrolling");
        viewTableContentsCheckBoxMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                viewTableContentsCheckBoxMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(viewTableContentsCheckBoxMenuItem);

        popupMenu.add(jSeparator1);

        deleteMenuItem.setText("Delete transaction(s)");
        deleteMenuItem.setToolTipText("Delete selected transactions");
        deleteMenuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deleteMenuItemActionPerformed(evt);
            }
        });

        popupMenu.add(deleteMenuItem);

        // The table fills the center and the balance label sits along the bottom.
        setLayout(new BorderLayout());

        // Zero minimum and preferred sizes leave the panel's size entirely to its container.
        setMinimumSize(new Dimension(0, 0));
        setPreferredSize(new Dimension(0, 0));
        // The panel, scroll pane, table and total panel all send key presses to processKeys, so
        // shortcuts work whichever of them has focus.
        addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        scrollPane.setBackground(new Color(255, 255, 255));
        scrollPane.setToolTipText("");
        scrollPane.setDoubleBuffered(true);
        scrollPane.setOpaque(false);
        scrollPane.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                scrollPaneKeyPressed(evt);
            }
        });
        scrollPane.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                scrollPaneMousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                scrollPaneMouseReleased(evt);
            }
        });
        scrollPane.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent evt) {
                scrollPaneMouseDragged(evt);
            }
        });

        // Initial 4×4 model, replaced by the account's model in setupTable when the table is first
        // shown.
        accountTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
                ));
        accountTable.setToolTipText("Double-click to edit a transaction, right-click for more options");
        // One pixel between columns and none between rows, with no horizontal grid lines.
        accountTable.setIntercellSpacing(new Dimension(1, 0));
        accountTable.setShowHorizontalLines(false);
        // The first real table build happens here when the table becomes visible, not in the
        // constructor.
        accountTable.addComponentListener(new ComponentAdapter() {

            public void componentShown(ComponentEvent evt) {
                accountTableComponentShown(evt);
            }
        });
        accountTable.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                accountTableKeyPressed(evt);
            }
        });
        // Press and release check for the popup menu; clicks go to handleMouseClick to load the
        // editor.
        accountTable.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                accountTableMousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                accountTableMouseReleased(evt);
            }

            public void mouseClicked(MouseEvent evt) {
                accountTableMouseClicked(evt);
            }
        });

        scrollPane.setViewportView(accountTable);

        add(scrollPane, BorderLayout.CENTER);

        totalPanel.setLayout(new BorderLayout());

        totalPanel.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                totalPanelKeyPressed(evt);
            }
        });

        // Default text, which updateLabels replaces with HTML once setupTable runs.
        balanceWindow.setText("Ending Balance: 0.00");
        totalPanel.add(balanceWindow, BorderLayout.EAST);

        add(totalPanel, BorderLayout.SOUTH);

    }// </editor-fold>                        

    private void printChecksMenuItemActionPerformed(ActionEvent evt) {                                                    
        printChecks();
    }                                                   

    /**
     * Every time the table is shown, the display is rebuilt from the account's current settings.
     */
    final void accountTableComponentShown(ComponentEvent evt) {                                          
        setupDisplay();
    }                                         

    private void viewTableContentsCheckBoxMenuItemActionPerformed(ActionEvent evt) {                                                                  
        setViewTableContents(true);
    }                                                                 

    private void reconcileMenuItemActionPerformed(ActionEvent evt) {                                                  
        reconcile();
    }                                                 

    /**
     * All four key handlers share processKeys, so behavior is the same wherever focus is.
     */
    final void totalPanelKeyPressed(KeyEvent evt) {                                    
        processKeys(evt);
    }                                   

    final void scrollPaneKeyPressed(KeyEvent evt) {                                    
        processKeys(evt);
    }                                   

    final void accountTableKeyPressed(KeyEvent evt) {                                      
        processKeys(evt);
    }                                     

    final void formKeyPressed(KeyEvent evt) {                              
        processKeys(evt);
    }                             

    private void searchMenuItemActionPerformed(ActionEvent evt) {                                               
        parent.openSearchWindow(account);
    }                                              

    /**
     * Scroll-pane presses and releases only check for the popup trigger.
     */
    final void scrollPaneMousePressed(MouseEvent evt) {                                      
        handleMenu(evt);
    }                                     

    final void scrollPaneMouseReleased(MouseEvent evt) {                                       
        handleMenu(evt);
    }                                      

    final void scrollPaneMouseDragged(MouseEvent evt) {                                      
    }                                     

    private void refreshMenuItemActionPerformed(ActionEvent evt) {                                                
        refreshAccountAndDisplay();
    }                                               

    private void editMenuItemActionPerformed(ActionEvent evt) {                                             
        editTransaction();
    }                                            

    private void goToMenuItemActionPerformed(ActionEvent evt) {                                             
        goToTransfer();
    }                                            

    private void deleteMenuItemActionPerformed(ActionEvent evt) {                                               
        deleteTransactions();
    }                                              

    /**
     * Clicks are counted by handleMouseClick to tell single clicks from double clicks.
     */
    final void accountTableMouseClicked(MouseEvent evt) {                                       
        handleMouseClick(evt);
    }                                      

    private void closeAllMenuItemActionPerformed(ActionEvent evt) {                                                 
        parent.displayHandler.closeAll();
    }                                                

    private void closeMenuItemActionPerformed(ActionEvent evt) {                                              
        closeThisWindow();
    }                                             

    /**
     * Line-mode toggles go through changeModes, which saves the choice on the account.
     */
    private void oneLineCheckBoxMenuItemActionPerformed(ActionEvent evt) {                                                        
        changeModes();
    }                                                       

    final void accountTableMouseReleased(MouseEvent evt) {                                         
        handleMenu(evt);
    }                                        

    final void accountTableMousePressed(MouseEvent evt) {                                        
        handleMenu(evt);
    }                                       
    // Variables declaration - do not modify                     
    private JTable accountTable;
    /**
     * HTML label written by updateLabels, right-aligned in the total panel.
     */
    private JLabel balanceWindow;
    private JMenuItem closeAllMenuItem;
    private JMenuItem closeMenuItem;
    private JMenuItem deleteMenuItem;
    private JMenuItem editMenuItem;
    private JMenuItem goToMenuItem;
    private JSeparator jSeparator1;
    private JCheckBoxMenuItem oneLineCheckBoxMenuItem;
    private JPopupMenu popupMenu;
    private JMenuItem printChecksMenuItem;
    private JMenuItem refreshMenuItem;
    private JMenuItem reconcileMenuItem;
    private JScrollPane scrollPane;
    private JMenuItem searchMenuItem;
    private JCheckBoxMenuItem viewTableContentsCheckBoxMenuItem;
    private JPanel totalPanel;
    // End of variables declaration                   
}
