/**
 * The custom date range of a report, as times in milliseconds.
 */
public final class ReportDesignData {
  public long db_startDate;
  public long db_endDate;
}
