import java.io.File;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Loads every account of the data folder. The account list holds one row per account, keyed by
 * the name of the account's transaction file.
 */
public final class AccountHandler {
  static final String accountListName = "accounts.txt";

  //account file name -> Account
  public TreeMap dataMap = new TreeMap();

  private String folder;

  public AccountHandler(String folder) {
    this.folder = folder;
    DataFileManager.readDataTable(new File(folder, accountListName).getPath(), dataMap, new Account(), "");
    String[] names = getAccountFileNames();
    for (int i = 0; i < names.length; i++) {
      getAccountByFileName(names[i]).load(folder);
    }
  }

  public String[] getAccountFileNames() {
    return (String[]) dataMap.keySet().toArray(new String[0]);
  }

  public Account getAccountByFileName(String name) {
    return (Account) dataMap.get(name);
  }

  //position of the account in getAccountFileNames
  public int indexForAccount(Account a) {
    return new Vector(dataMap.values()).indexOf(a);
  }

  //writes the account list and every account's file
  public void saveAll() {
    DataFileManager.writeDataTable(new File(folder, accountListName).getPath(), dataMap, new Account(), "");
    String[] names = getAccountFileNames();
    for (int i = 0; i < names.length; i++) {
      getAccountByFileName(names[i]).save();
    }
  }
}
