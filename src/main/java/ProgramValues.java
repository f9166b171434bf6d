import java.awt.Color;

/**
 * The program's settings, kept by DataFileManager as name=value lines in the data folder.
 */
public final class ProgramValues {
  public int db_TableFontSize = 12;
  public Color db_EvenRowColor = new Color(255, 255, 255);
  public Color db_OddRowColor = new Color(235, 240, 255);
  public Color db_BlackColor = new Color(0, 0, 0);
  public Color db_RedColor = new Color(255, 0, 0);
  public Color db_BoldCurrencyColor = new Color(192, 0, 192);
  public boolean db_ShowTableContentsWhileScrolling = true;

  //search panel settings
  public int db_SearchField = 0;
  public String db_CurrentSearchString = "";
  public int db_SearchMode = 0;
  public boolean db_CaseSensitiveAccountSearch = false;
  public boolean db_SearchInReverse = false;
}
