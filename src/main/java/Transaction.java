import java.util.Vector;

/**
 * One transaction of an account. The db_ fields are kept in the account's file by
 * DataFileManager; db_Date is text in CommonCode's fixed database date format. The other public
 * fields are computed by the account after each change.
 */
public final class Transaction {
  public String db_Date = "";
  public String db_Number = "";
  public String db_Payee = "";
  public String db_Category = "";
  public String db_Memo = "";
  public double db_Amount;
  public boolean db_Cleared;
  public String db_Security = "";
  public double db_Price;
  public double db_Shares;
  public double db_Commission;

  //computed by the account: the date as shown, the running balance and share balance
  public String displayDate = "";
  public double balance;
  public double shareBalance;

  //split transactions (none are made, so this stays null)
  Vector splits = null;

  public Transaction() {
  }

  public long getTime() {
    return CommonCode.timeForDbDate(db_Date);
  }
}
