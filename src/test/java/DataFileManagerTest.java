/*
 * Exercises DataFileManager's reflective persistence. writeObjectToFile and readObjectFromFile
 * store the public fields carrying a prefix as name=value lines. writeDataTable and readDataTable
 * store a Vector or TreeMap of objects as a tab-separated table under a header row. Each test
 * writes to a file in a new temporary directory, reads it back into fresh or nulled objects and
 * compares field by field. split and join are also checked directly.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

public class DataFileManagerTest {

  private File temp(String name) throws Exception {
    // Each call makes its own temporary directory, so tests never share files.
    return new File(Files.createTempDirectory("dfm").toFile(), name);
  }

  @Test
  public void settingsRoundTripAsNameValueLinesWithColorAndBoolean() throws Exception {
    File f = temp("settings.txt");
    ProgramValues v = new ProgramValues();
    v.db_OddRowColor = new Color(10, 20, 30);
    v.db_ShowTableContentsWhileScrolling = false;
    v.db_CurrentSearchString = "a=b";
    v.db_SearchMode = 5;
    // The prefix is dropped in the file, and false is written as 0, giving the line
    // ShowTableContentsWhileScrolling=0.
    DataFileManager.writeObjectToFile(f.getPath(), v, "db_");
    String text = new String(Files.readAllBytes(f.toPath()));
    assertTrue(text.contains("ShowTableContentsWhileScrolling=0"));
    // A value that holds '=' must come back whole, so a line is not cut at every '='.
    assertTrue(text.contains("CurrentSearchString=a=b"));

    ProgramValues back = new ProgramValues();
    DataFileManager.readObjectFromFile(f.getPath(), back, "db_");
    assertEquals(new Color(10, 20, 30), back.db_OddRowColor);
    assertFalse(back.db_ShowTableContentsWhileScrolling);
    assertEquals("a=b", back.db_CurrentSearchString);
    assertEquals(5, back.db_SearchMode);
  }

  /**
   * Holds a Point, a Rectangle and a String in an Object field, with negative coordinates such as
   * a window placed on a monitor left of the main one.
   */
  public static class Window {
    public Point db_Location = new Point(-1280, 40);
    public Rectangle db_Bounds = new Rectangle(-5, -6, 7, 8);
    public Object db_Note = "left monitor";
  }

  @Test
  public void negativeCoordinatesAndStringsInObjectFieldsRoundTrip() throws Exception {
    File f = temp("window.txt");
    DataFileManager.writeObjectToFile(f.getPath(), new Window(), "db_");
    Window back = new Window();
    // Nulling the fields first proves the values come from the file and not from the field
    // initializers.
    back.db_Location = null;
    back.db_Bounds = null;
    back.db_Note = null;
    DataFileManager.readObjectFromFile(f.getPath(), back, "db_");
    assertEquals(new Point(-1280, 40), back.db_Location);
    assertEquals(new Rectangle(-5, -6, 7, 8), back.db_Bounds);
    assertEquals("left monitor", back.db_Note);
  }

  @Test
  public void transactionsRoundTripByVector() throws Exception {
    File f = temp("t.txt");
    Transaction t = new Transaction();
    t.db_Date = "2026-11-05";
    t.db_Payee = "Grocer";
    t.db_Amount = -85.3;
    t.db_Cleared = true;
    Vector data = new Vector();
    data.add(t);
    data.add(new Transaction());
    // The prototype Transaction supplies the columns. The header row names them without the
    // prefix, starting with Date, Number, Payee.
    DataFileManager.writeDataTable(f.getPath(), data, new Transaction(), "db_");
    assertTrue(Files.readAllLines(f.toPath()).get(0).startsWith("Date\tNumber\tPayee"));

    Vector back = new Vector();
    assertTrue(DataFileManager.readDataTable(f.getPath(), back, new Transaction(), "db_"));
    assertEquals(2, back.size());
    Transaction r = (Transaction) back.get(0);
    assertEquals("2026-11-05", r.db_Date);
    assertEquals("Grocer", r.db_Payee);
    assertEquals(-85.3, r.db_Amount, 0);
    assertTrue(r.db_Cleared);
    // The second, default transaction comes back with Cleared still false.
    assertFalse(((Transaction) back.get(1)).db_Cleared);
    // A file that does not exist makes readDataTable return false.
    assertFalse(DataFileManager.readDataTable(temp("none.txt").getPath(), back, new Transaction(), "db_"));
  }

  @Test
  public void accountListRoundTripByTreeMapKeyedByFirstColumn() throws Exception {
    File f = temp("accounts.txt");
    TreeMap map = new TreeMap();
    Account a = new Account();
    a.db_FileName = "visa.txt";
    a.db_Name = "Visa";
    a.type = 2;
    a.db_OneLineMode = true;
    map.put(a.db_FileName, a);
    // With an empty prefix, unprefixed fields such as type become columns too. Each row is put in
    // the map under its first column, the file name.
    DataFileManager.writeDataTable(f.getPath(), map, new Account(), "");

    TreeMap back = new TreeMap();
    DataFileManager.readDataTable(f.getPath(), back, new Account(), "");
    Account r = (Account) back.get("visa.txt");
    assertEquals("Visa", r.db_Name);
    assertEquals(2, r.type);
    assertTrue(r.db_OneLineMode);
  }

  @Test
  public void shortRowStopsReadingButKeepsEarlierRowsAndJunkLeavesDefaults() throws Exception {
    File f = temp("short.txt");
    // Row 1's Amount "abc" is not a number, so it keeps the default 0. Row 2 has a single field,
    // so reading stops there and row 3 is never added, yet the call still returns true.
    Files.write(f.toPath(), ("Date\tPayee\tAmount\n2026-01-02\tA\tabc\n2026-01-03\n2026-01-04\tC\t3\n").getBytes());
    Vector back = new Vector();
    assertTrue(DataFileManager.readDataTable(f.getPath(), back, new Transaction(), "db_"));
    assertEquals(1, back.size());
    assertEquals("A", ((Transaction) back.get(0)).db_Payee);
    assertEquals(0, ((Transaction) back.get(0)).db_Amount, 0);
  }

  @Test
  public void splitKeepsEmptyFieldsAndJoinWritesNoTrailingDelimiter() {
    // Unlike String.split, trailing empty fields are kept: three tabs give four strings.
    assertArrayEquals(new String[] {"a", "", "b", ""}, DataFileManager.split("a\t\tb\t", "\t"));
    assertEquals("a,b", DataFileManager.join(new String[] {"a", "b"}, ","));
  }
}
