import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public final class DateRangeCalculator {
  private GregorianCalendar startDate;
  private GregorianCalendar endDate;
  public GregorianCalendar getStartDate() {
    return startDate;
  }
  public GregorianCalendar getEndDate() {
    return endDate;
  }
  /**
   * Positions match the cases of computeDates.
   */
  public static String[] periodList = { "Custom Dates", "All Dates",
      "Current Month", "Current Quarter", "Current Year", "Month to date",
      "Quarter to date", "Year to date", "Earliest date to date", "Last Month",
      "Last Quarter", "Last Year", "Last 12 Months" };
  
  /**
   * Positions match the type numbers of baseTimeForTime and nextPeriodTime.
   */
  public static String[] intervalList = { "Single", "One Day", "One Week",
      "Two Week", "Half Month", "Month", "Quarter", "Half Year", 
      "Year" };


  /**
   * Both dates start at the current time, so cases that set only the start leave the end at now.
   * Dates built from year, month and day fall at midnight, so an end date marks the start of its
   * last day. An unknown index returns false.
   */
  public boolean computeDates(int periodIndex, ReportDesignData reportDesign) {
    startDate = new GregorianCalendar();
    endDate = new GregorianCalendar();
    boolean valid=true;
    int quarterMonth;
    switch (periodIndex) {
    case 0: //custom dates
        startDate.setTimeInMillis(reportDesign.db_startDate);
      endDate.setTimeInMillis(reportDesign.db_endDate);
      break;
    case 1: //all dates
      startDate = new GregorianCalendar(1900, Calendar.JANUARY, 1);
      endDate = new GregorianCalendar(2100, Calendar.JANUARY, 1);
      break;
    case 2: //current month
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate
          .get(Calendar.MONTH), startDate.getActualMinimum(Calendar.DATE));
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR), endDate
          .get(Calendar.MONTH), endDate.getActualMaximum(Calendar.DATE));
      break;
    case 3: //current quarter
      quarterMonth = startDate.get(GregorianCalendar.MONTH);
      // Rounds down to the quarter's first month: August (7) gives 6, July.
      quarterMonth -= quarterMonth % 3;
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR),
          quarterMonth, 1);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR), quarterMonth,
          1);
      endDate.add(Calendar.MONTH, 2);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR), endDate
          .get(Calendar.MONTH), endDate.getActualMaximum(Calendar.DATE));
      break;
    case 4: //current year
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR),
          Calendar.JANUARY, 1);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR),
          Calendar.DECEMBER, 31);
      break;
    case 5: //mtd
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate
          .get(Calendar.MONTH), 1);
      break;
    case 6: //qtd
      quarterMonth = startDate.get(GregorianCalendar.MONTH);
      quarterMonth -= quarterMonth % 3;
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR),
          quarterMonth, 1);
      break;
    case 7: //ytd
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR),
          Calendar.JANUARY, 1);
      break;
    case 8: //gtd
      startDate = new GregorianCalendar(1900, Calendar.JANUARY, 1);
      break;
    case 9: //last month
      // Shifting before reading the month makes January roll back to December of the prior year.
      startDate.add(Calendar.MONTH, -1);
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate
          .get(Calendar.MONTH), 1);
      endDate = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate
          .get(Calendar.MONTH), startDate.getActualMaximum(Calendar.DATE));
      break;
    case 10: //last quarter
      // Both dates shift three months first so the year follows. In February this gives November
      // of the prior year and quarter month 9, so October 1 to December 31.
      startDate.add(Calendar.MONTH, -3);
      quarterMonth = startDate.get(GregorianCalendar.MONTH);
      quarterMonth -= quarterMonth % 3;
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR),
          quarterMonth, 1);
      endDate.add(Calendar.MONTH, -3);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR), quarterMonth,
          1);
      endDate.add(Calendar.MONTH, 2);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR), endDate
          .get(Calendar.MONTH), endDate.getActualMaximum(Calendar.DATE));
      break;
    case 11: //last year
      startDate.add(Calendar.YEAR, -1);
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR),
          Calendar.JANUARY, 1);
      endDate.add(Calendar.YEAR, -1);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR),
          Calendar.DECEMBER, 31);
      break;
    case 12: //last 12 months
      // In March this runs from March 1 of the previous year to March 31.
      startDate.add(Calendar.MONTH, -12);
      startDate = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate
          .get(Calendar.MONTH), 1);
      endDate = new GregorianCalendar(endDate.get(Calendar.YEAR), endDate
          .get(Calendar.MONTH), endDate.getActualMaximum(Calendar.DATE));
      break;
    default:
      valid=false;
    }
    return valid;
  }
  
  public String getDisplayDateString(GregorianCalendar cal) {
    return CommonCode.displayDateForTime(cal.getTimeInMillis());
  }

  /**
   * This computes the first time for the specified time of the type indicated by type.
   * <ul>
   * <li> A year time returns the start of the year..
   * <li> A six month time rounds to the start of that six month period in the given year.
   * <li> A three month time rounds to the start of that three month period in the given year.
   * <li> A month time rounds to the start of that month in the given year.
   * <li> A half month time rounds back to the 1st or 16th of the month.
   * <li> A two week or one week time rounds back to the start of the week.
   * <li> A day time starts at that day.
   * </ul>
   */
  public static long baseTimeForTime(int type, long date) {
    // Cases 0 to 4 keep the time of day, while cases 5 to 8 fall at midnight.
    GregorianCalendar base = new GregorianCalendar();
    base.setTimeInMillis(date);
    int dayOffset;
    GregorianCalendar q;
    int monthOffset;
    switch ( type ) {
    case 0: //"Single"
      return base.getTimeInMillis();
    case 1: //"One Day"
      return base.getTimeInMillis();
    case 2: //"One Week"
      // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this rolls back to Sunday whatever the locale's
      // first weekday.
      dayOffset=base.get(GregorianCalendar.DAY_OF_WEEK);
      dayOffset = (dayOffset-1)%7;
      base.add(GregorianCalendar.DAY_OF_WEEK,-dayOffset);
      return base.getTimeInMillis();
    case 3: //"Two Week"
      dayOffset=base.get(GregorianCalendar.DAY_OF_WEEK);
      dayOffset = (dayOffset-1)%14;
      base.add(GregorianCalendar.DAY_OF_WEEK,-dayOffset);
      return base.getTimeInMillis();
    case 4: //"Half Month"
      dayOffset=base.get(GregorianCalendar.DATE);
      // Day 20 gives offset 4 and lands on the 16th, and days 1 to 15 go back to the 1st.
      dayOffset = (dayOffset < 16) ? dayOffset-1 : dayOffset-16;
      base.add(GregorianCalendar.DATE,-dayOffset);
      return base.getTimeInMillis();
    case 5: //"Month"
      q = new GregorianCalendar(base.get(GregorianCalendar.YEAR), base
          .get(GregorianCalendar.MONTH), 1);
      return q.getTimeInMillis();
    case 6: //"Quarter"
      monthOffset=base.get(GregorianCalendar.MONTH);
      monthOffset-=monthOffset%3;
      q = new GregorianCalendar(base.get(GregorianCalendar.YEAR), monthOffset, 1);
      return q.getTimeInMillis();
    case 7: //"Half Year"
      monthOffset=base.get(GregorianCalendar.MONTH);
      monthOffset-=monthOffset%6;
      q = new GregorianCalendar(base.get(GregorianCalendar.YEAR), monthOffset, 1);
      return q.getTimeInMillis();
    case 8: //"Year"
      q = new GregorianCalendar(base.get(GregorianCalendar.YEAR), Calendar.JANUARY, 1);
      return q.getTimeInMillis();
    default:
      return 0;
    }
  }

  /**
   * This routine computes the start of the period following the given time
   * for the interval type.  For type 0 (single) it returns the day after
   * the specified end time.
   */
  public static long nextPeriodTime(int type, long date, long defaultEndTime) {
    GregorianCalendar base = new GregorianCalendar();
    base.setTimeInMillis(date);
    switch (type) {
    case 0: //"Single"
      // The given date is ignored. Stepping past the end stops computeBinDates' loop after one
      // bin.
      base.setTimeInMillis(defaultEndTime);
      base
          .add(GregorianCalendar.DAY_OF_YEAR, 1);
      return base.getTimeInMillis();
    case 1: //"One Day"
      base.add(GregorianCalendar.DAY_OF_WEEK,1);
      return base.getTimeInMillis();
    case 2: //"One Week"
      base.add(GregorianCalendar.DAY_OF_WEEK, 7);
      return base.getTimeInMillis();
    case 3: //"Two Week"
      base.add(GregorianCalendar.DAY_OF_WEEK, 14);
      return base.getTimeInMillis();
    case 4: //"Half Month"
      int d=base.get(GregorianCalendar.DATE);
      // From the 1st the next half starts on the 16th, and from any other day on the 1st of the
      // next month.
      if (d == 1)
        base.add(GregorianCalendar.DATE,15);
      else {
        base.add(GregorianCalendar.MONTH,1);
        base = new GregorianCalendar(base.get(GregorianCalendar.YEAR), base
            .get(GregorianCalendar.MONTH), 1);
      }
      return base.getTimeInMillis();
    case 5: //"Month"
      // A base time on the 1st stays on the 1st as months are added.
      base.add(GregorianCalendar.MONTH, 1);
      return base.getTimeInMillis();
    case 6: //"Quarter"
      base.add(GregorianCalendar.MONTH, 3);
      return base.getTimeInMillis();
    case 7: //"Half Year"
      base.add(GregorianCalendar.MONTH, 6);
      return base.getTimeInMillis();
    case 8: //"Year"
      base.add(GregorianCalendar.YEAR, 1);
      return base.getTimeInMillis();
    default:
      return 0;
    }
  }
  
  public static long addDay(long date, int v) {
    GregorianCalendar base = new GregorianCalendar();
    base.setTimeInMillis(date);
    base.add(GregorianCalendar.DATE,v);
    return base.getTimeInMillis();
  }
  /**
   * The first bin starts at the period base of startDate, which can fall before it, and bins
   * continue while their start is at or before endDate. Month type from January 10 to March 5
   * gives January 1, February 1 and March 1.
   */
  public static Long[] computeBinDates(int type, long startDate, long endDate) {
    Vector v = new Vector();
    long i = DateRangeCalculator.baseTimeForTime(type,startDate);
    for (;i <= endDate;i=DateRangeCalculator.nextPeriodTime(type,i,endDate)) {
      v.add(new Long(i));
      // Single always gives one bin, whatever nextPeriodTime returns.
      if (type == 0)
        break;
    }
    return (Long[]) v.toArray(new Long[v.size()]);}
}
