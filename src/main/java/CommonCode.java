import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Static helpers shared by the forms: money and date strings, file checks, transfers and key
 * handling for date and number fields.
 */
public final class CommonCode {
  //the date format of the data files
  static final String dbDateFormat = "yyyy-MM-dd";
  //the date format of the register, 10 characters wide
  static final String displayDateFormat = "MM/dd/yyyy";

  //money keeps 2 decimal places, a share quantity 4
  private static CurrencyValue currencyValue(double v, boolean shares) {
    CurrencyValue cv = new CurrencyValue(shares ? 4 : 2);
    cv.setValue(v);
    return cv;
  }

  public static String getDollarString(double v, boolean shares) {
    return currencyValue(v, shares).getDollarString();
  }

  public static String getCentString(double v, boolean shares) {
    return currencyValue(v, shares).getCentString();
  }

  public static String getAbsDollarString(double v, boolean shares) {
    return currencyValue(v, shares).getAbsDollarString();
  }

  public static boolean nonZero(double v) {
    return Math.abs(v) >= 0.00005;
  }

  //red text for a negative value
  public static void setTableCellTextColor(JLabel cell, double v, Color red) {
    if (currencyValue(v, false).isNegative()) {
      cell.setForeground(red);
    }
  }

  //the value in bold, in the red color when negative
  public static String wrapHTMLColorOnDouble(double v, Color normal, Color red, boolean shares) {
    CurrencyValue cv = currencyValue(v, shares);
    Color c = cv.isNegative() ? red : normal;
    return "<font color=\"" + String.format("#%06x", c.getRGB() & 0xffffff) + "\"><b>"
        + cv.getDollarsCentsString() + "</b></font>";
  }

  public static String displayDateForTime(long time) {
    return new SimpleDateFormat(displayDateFormat).format(new Date(time));
  }

  public static String mediumDateForTime(long time) {
    return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(time));
  }

  private static long timeFor(String format, boolean lenient, String s) {
    SimpleDateFormat f = new SimpleDateFormat(format);
    f.setLenient(lenient);
    try {
      return f.parse(s.trim()).getTime();
    } catch (Exception e) {
      return 0;
    }
  }

  //a display date, leniently read; 0 or less for text that is not a date
  public static long timeForDisplayDateLenient(String s) {
    return timeFor(displayDateFormat, true, s);
  }

  //a date of the data files; 0 for text that is not one
  public static long timeForDbDate(String s) {
    return timeFor(dbDateFormat, false, s);
  }

  //null for text that is not a number
  public static Double safeParseDouble(String s) {
    try {
      return Double.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  //false when an existing file can't be read or written
  public static boolean testFileAccess(File f) {
    return !f.exists() || (f.canRead() && f.canWrite());
  }

  /**
   * Finds the other side of a transfer: the category "[Name]" names the other account, and the
   * match there, from index start on, is the transaction whose category names this account, on
   * the same date, with the opposite amount. Null when there is none.
   */
  public static TransactionLocation locateTransaction(TreeMap dataMap, Account account, Transaction t, int start) {
    String cat = t.db_Category;
    if (!cat.startsWith("[") || !cat.endsWith("]")) {
      return null;
    }
    String name = cat.substring(1, cat.length() - 1);
    for (Iterator it = dataMap.values().iterator(); it.hasNext();) {
      Account other = (Account) it.next();
      if (!other.db_Name.equals(name)) {
        continue;
      }
      for (int i = start; i < other.size(); i++) {
        Transaction o = other.getTransaction(i);
        if (o.db_Category.equals("[" + account.db_Name + "]") && o.db_Date.equals(t.db_Date)
            && !nonZero(o.db_Amount + t.db_Amount)) {
          return new TransactionLocation(other, o);
        }
      }
    }
    return null;
  }

  /**
   * '+' or '-' typed in a date field steps its date by one day, and the sign is not typed. A
   * field without a date starts from today when startToday is set, else it is left as it is.
   */
  public static void handleDateField(KeyEvent evt, boolean startToday) {
    evt.consume();
    JTextComponent field = (JTextComponent) evt.getSource();
    long time = timeForDisplayDateLenient(field.getText());
    if (time <= 0) {
      if (!startToday) {
        return;
      }
      time = System.currentTimeMillis();
    }
    field.setText(displayDateForTime(DateRangeCalculator.addDay(time, evt.getKeyChar() == '+' ? 1 : -1)));
  }

  /**
   * '+' or '-' typed in a check number field steps the number by one, and the sign is not typed.
   * A field without a number starts from 0 when startZero is set, else it is left as it is.
   */
  public static void handleCheckNumberField(KeyEvent evt, boolean startZero) {
    evt.consume();
    JTextComponent field = (JTextComponent) evt.getSource();
    long number;
    try {
      number = Long.parseLong(field.getText().trim());
    } catch (NumberFormatException e) {
      if (!startZero) {
        return;
      }
      number = 0;
    }
    field.setText(String.valueOf(number + (evt.getKeyChar() == '+' ? 1 : -1)));
  }
}
