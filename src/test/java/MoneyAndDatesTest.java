/*
 * Tests CommonCode's static money, color, date and number helpers, the CurrencyValue wrapper, and
 * DateRangeCalculator's report periods and bins. The default locale is set to US once for the
 * class, so grouping separators, decimal points and month names match the expected strings. The
 * one test that switches to Germany restores US afterwards. Date checks that depend on today build
 * their expected values from a GregorianCalendar of the current time.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class MoneyAndDatesTest {

  @BeforeClass
  public static void locale() {
    // Formatting follows the default locale, so the expected commas and periods would otherwise
    // vary by machine.
    Locale.setDefault(Locale.US);
  }

  @Test
  public void moneyStringsSplitDollarsAndCents() {
    // Dollars and cents are split: -1234.5 gives -1,234 and 50. The absolute form drops the sign.
    assertEquals("-1,234", CommonCode.getDollarString(-1234.5, false));
    assertEquals("50", CommonCode.getCentString(-1234.5, false));
    assertEquals("1,234", CommonCode.getAbsDollarString(-1234.5, false));
    // a share quantity keeps four places
    assertEquals("8", CommonCode.getDollarString(8.25, true));
    // At share precision the fraction of 8.25 is written with four digits, 2500.
    assertEquals("2500", CommonCode.getCentString(8.25, true));
    // amounts that round to zero cents are not negative
    assertEquals("0", CommonCode.getDollarString(-0.004, false));
    // nonZero counts 0.0001 as nonzero, so its threshold lies below that.
    assertTrue(CommonCode.nonZero(0.0001));
    assertFalse(CommonCode.nonZero(0));
  }

  @Test
  public void currencyValueSignsAndLinkedField() {
    CurrencyValue cv = new CurrencyValue(12.5);
    // The opposite-sign string negates before formatting, so 12.5 becomes -12.50.
    assertEquals("-12.50", cv.getDollarsCentsOppSignString());
    cv.setValue("-1,000.25");
    assertEquals("-1,000.25", cv.getDollarsCentsString());
    assertEquals("1,000.25", cv.getDollarsCentsOppSignString());
    assertTrue(cv.isNegative());
    Transaction t = new Transaction();
    t.db_Amount = 7;
    // Once linked, the value is read from t.db_Amount, and setValue writes through to that field.
    cv.link(t, "db_Amount");
    assertEquals("7.00", cv.getDollarsCentsString());
    cv.setValue(9);
    assertEquals(9, t.db_Amount, 0);
    //a dot as the grouping separator is taken as itself, not as any character
    Locale.setDefault(Locale.GERMANY);
    try {
      assertEquals(1234, new CurrencyValue("1.234").getValue(), 0);
    } finally {
      Locale.setDefault(Locale.US);
    }
    //with no places a whole amount has no cents
    assertEquals("", new CurrencyValue(0).getCentString());
  }

  @Test
  public void negativeValuesAreRed() {
    JLabel cell = new JLabel();
    cell.setForeground(Color.black);
    // Only a negative value switches the foreground to the given color; a positive one leaves it
    // black.
    CommonCode.setTableCellTextColor(cell, 5, Color.red);
    assertEquals(Color.black, cell.getForeground());
    CommonCode.setTableCellTextColor(cell, -5, Color.red);
    assertEquals(Color.red, cell.getForeground());
    // The sign picks red or blue, and the number is bolded with two places, or four for shares.
    // Red is written as #ff0000.
    assertEquals("<font color=\"#ff0000\"><b>-150.75</b></font>",
        CommonCode.wrapHTMLColorOnDouble(-150.75, Color.blue, Color.red, false));
    assertEquals("<font color=\"#0000ff\"><b>33.7500</b></font>",
        CommonCode.wrapHTMLColorOnDouble(33.75, Color.blue, Color.red, true));
  }

  @Test
  public void dateParsingRules() {
    long t = CommonCode.timeForDbDate("2026-11-15");
    assertEquals("11/15/2026", CommonCode.displayDateForTime(t));
    assertEquals(t, CommonCode.timeForDisplayDateLenient("11/15/2026"));
    // Lenient parsing rolls day 46 of October past its 31 days, to November 15.
    assertEquals(t, CommonCode.timeForDisplayDateLenient("10/46/2026"));
    // Text that is not a date, or a number with a decimal point, yields zero or less.
    assertTrue(CommonCode.timeForDisplayDateLenient("grocer") <= 0);
    assertTrue(CommonCode.timeForDisplayDateLenient("12.50") <= 0);
    // The stored form YYYY-MM-DD is parsed strictly: month 13 or an empty string gives 0.
    assertEquals(0, CommonCode.timeForDbDate("2026-13-45"));
    assertEquals(0, CommonCode.timeForDbDate(""));
    assertEquals("Nov 15, 2026", CommonCode.mediumDateForTime(t));
  }

  @Test
  public void numberParsing() {
    // Surrounding spaces are ignored, while trailing letters or an empty string give null instead
    // of an exception.
    assertEquals(-12.5, CommonCode.safeParseDouble(" -12.5 "), 0);
    assertNull(CommonCode.safeParseDouble("12a"));
    assertNull(CommonCode.safeParseDouble(""));
  }

  private KeyEvent typed(JTextField f, char c) {
    return new KeyEvent(f, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
  }

  @Test
  public void plusAndMinusStepDatesAndNumbersWithoutBeingTyped() {
    JTextField f = new JTextField("12/31/2026");
    KeyEvent e = typed(f, '+');
    // '+' adds a day across the year end. The event is consumed, so the character is not typed
    // into the box.
    CommonCode.handleDateField(e, false);
    assertEquals("01/01/2027", f.getText());
    assertTrue(e.isConsumed());
    CommonCode.handleDateField(typed(f, '-'), false);
    CommonCode.handleDateField(typed(f, '-'), false);
    assertEquals("12/30/2026", f.getText());
    f.setText("105");
    // Check numbers step by one in the same way.
    CommonCode.handleCheckNumberField(typed(f, '+'), false);
    assertEquals("106", f.getText());
    f.setText("abc");
    e = typed(f, '-');
    // Text that is neither a date nor a number is left as it is, but the key is still consumed.
    CommonCode.handleCheckNumberField(e, false);
    CommonCode.handleDateField(typed(f, '-'), false);
    assertEquals("abc", f.getText());
    assertTrue(e.isConsumed());
  }

  private String day(GregorianCalendar c) {
    // %tF formats a calendar as YYYY-MM-DD.
    return String.format("%tF", c);
  }

  @Test
  public void reportPeriods() {
    DateRangeCalculator d = new DateRangeCalculator();
    ReportDesignData custom = new ReportDesignData();
    custom.db_startDate = 1000;
    custom.db_endDate = 2000;
    // Period 0 takes the custom start and end times from the report design.
    assertTrue(d.computeDates(0, custom));
    assertEquals(2000, d.getEndDate().getTimeInMillis());
    // Period 1 needs no design and starts on 1900-01-01.
    assertTrue(d.computeDates(1, null));
    assertEquals("1900-01-01", day(d.getStartDate()));

    GregorianCalendar now = new GregorianCalendar();
    // This is the first month of the current quarter by integer division, for example May (4) / 3
    // * 3 = 3, which is April.
    int q = now.get(Calendar.MONTH) / 3 * 3;
    assertTrue(d.computeDates(3, null));
    assertEquals(q, d.getStartDate().get(Calendar.MONTH));
    assertEquals(1, d.getStartDate().get(Calendar.DATE));
    assertEquals(q + 2, d.getEndDate().get(Calendar.MONTH));
    assertEquals(d.getEndDate().getActualMaximum(Calendar.DATE), d.getEndDate().get(Calendar.DATE));

    // Period 9 covers last month, and the end date must share its year, even in January.
    assertTrue(d.computeDates(9, null));
    GregorianCalendar last = new GregorianCalendar();
    last.add(Calendar.MONTH, -1);
    assertEquals(last.get(Calendar.MONTH), d.getStartDate().get(Calendar.MONTH));
    assertEquals(last.get(Calendar.YEAR), d.getEndDate().get(Calendar.YEAR));
    // An unknown period code returns false.
    assertFalse(d.computeDates(13, null));
    assertEquals(CommonCode.displayDateForTime(d.getStartDate().getTimeInMillis()),
        d.getDisplayDateString(d.getStartDate()));
  }

  @Test
  public void reportBins() {
    long jan10 = new GregorianCalendar(2026, 0, 10).getTimeInMillis();
    long mar5 = new GregorianCalendar(2026, 2, 5).getTimeInMillis();
    // Kind 5 gives one bin per month from January through March, each starting on the 1st.
    Long[] months = DateRangeCalculator.computeBinDates(5, jan10, mar5);
    assertEquals(3, months.length);
    assertEquals("2026-03-01", String.format("%tF", months[2]));
    // Kind 0 gives a single bin for the whole range.
    assertEquals(1, DateRangeCalculator.computeBinDates(0, jan10, mar5).length);
    // Kind 4 splits each month at the 16th, so January 20 falls in the bin that starts January 16.
    Long[] halves = DateRangeCalculator.computeBinDates(4, new GregorianCalendar(2026, 0, 20).getTimeInMillis(), mar5);
    assertEquals("2026-01-16", String.format("%tF", halves[0]));
    assertEquals("2026-02-01", String.format("%tF", halves[1]));
    assertEquals("2026-02-16", String.format("%tF", halves[2]));
    //the 31st lies in the second half of its month
    assertEquals("2026-01-16", String.format("%tF", DateRangeCalculator.baseTimeForTime(4, new GregorianCalendar(2026, 0, 31).getTimeInMillis())));
    // weeks start on Sunday: 2026-01-10 is a Saturday
    assertEquals("2026-01-04", String.format("%tF", DateRangeCalculator.baseTimeForTime(2, jan10)));
  }
}
