/*
 * Keeps a money amount in a public double field of some object, reached by reflection, and caches
 * formatted text for it. Each setValue writes the field and then rebuilds all cached strings, so
 * the string getters reflect the last value set through this object. getValue and isNegative read
 * the field live instead.
 */
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

public final class CurrencyValue {
  private Object valueObject;
  //This should be initialized and exist, but never be
  //used.
  public double defaultLinkDouble;
  private Field value;
  private String s_value="";
  private String s_combined, s_abs_combined;
  private String s_oppSign;
  private String s_cents="", s_dollars="", s_abs_dollars="";
  DecimalFormat dollarForm;
  int places=2;
  String decimalSep, groupSep;
  double negVal= -.01;
  
  public CurrencyValue() { 
    init();
  }
  
  public CurrencyValue(int p) {
    // This must be set before init, which reads places for the minimum fraction digits.
    places=p;
    init();
  }
  
  public CurrencyValue(double amount) {
    init();
    setValue(amount);
  }
  
  public CurrencyValue(String s) {
    init();
    setValue(s);
  }
  
  private void init() {
    dollarForm=(DecimalFormat)NumberFormat.getCurrencyInstance();
    DecimalFormatSymbols dfs=new DecimalFormat().getDecimalFormatSymbols();
    // The currency symbol is blanked so that formatted amounts carry only digits and separators.
    dfs.setCurrencySymbol("");
    decimalSep = ""+dfs.getDecimalSeparator();
    groupSep = ""+dfs.getGroupingSeparator();
    // decimalSep is later passed to String.split as a regex, where a bare dot would match any
    // character.
    if (decimalSep.equals("."))
      decimalSep="\\.";
    dollarForm.setDecimalFormatSymbols(dfs);
    dollarForm.setMinimumFractionDigits(places);
    // Binding to this object's own field first gives setValue a target before any other link call.
    link(this, "defaultLinkDouble");
  }
  
  /**
   * getField finds only public fields, so name must be a public double field of ob. The cached
   * strings are then refreshed from that field's current value.
   */
  public void link(Object ob, String name) {
    try {
      valueObject=ob;
      value=ob.getClass().getField(name);
      setValue(getValue());
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
  }

  public void setValue(String s) {
    if (s==null || s.equals(""))
      s="0";
    s=s.replace(groupSep, "");
    setValue(Double.parseDouble(s));
  }
  
  public void setValue(double v) {
    try {
      value.set(valueObject, new Double(v));
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    s_value=String.valueOf(v);
    s_abs_combined=dollarForm.format(Math.abs(v));
    // A half-cent tolerance decides the sign. 5 gives oppSign "-5.00" and combined "5.00", and -5
    // gives "5.00" and "-5.00". -0.004 counts as zero, so combined has no minus.
    s_oppSign=((v>=-0.005)?"-" :"")+s_abs_combined;
    s_combined=((v < -0.005)?"-" :"")+s_abs_combined;
    // With a dot decimal and comma grouping, -1234.5 gives s_combined "-1,234.50", s_dollars
    // "-1,234", s_cents "50" and s_abs_dollars "1,234". With no places a whole amount has no
    // cents.
    String[] val = s_combined.split(decimalSep);
    s_dollars=val[0].trim();
    s_cents=(val.length > 1) ? val[1].trim() : "";
    val = s_abs_combined.split(decimalSep);
    s_abs_dollars=val[0].trim();
  }
  
  private String addColors(String s) {
    StringBuffer sb=new StringBuffer();
    // Red wrapping starts at -0.01, a little stricter than the -0.005 sign rule.
    boolean ltz=getValue() <= negVal;
    if (ltz)
      sb.append("<html><font color=\"#ff0000\">");
    sb.append(s);
    if (ltz)
      sb.append("</font></html>");
    return sb.toString();
  }
  
  public double getValue() {
    double v = 0;
    try {
      // If access fails, 0 is returned.
      v=((Double)value.get(valueObject)).doubleValue();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return v;
  }
  
  public boolean isNegative() {
    return (getValue() < -0.005); 
  }
  
  public String toString() {
    return s_value;
  }
  
  public String getDollarsCentsOppSignString() {
    return s_oppSign;
  }
  
  public String getDollarsCentsString() {
    return s_combined;
  }
  
  public String getAbsDollarsCentsString() {
    return s_abs_combined;
  }

  public String getCentString() {
    return s_cents;
  }
  
  public String getDollarString() {
    return s_dollars;
  }
  
  public String getAbsDollarString() {
    return s_abs_dollars;
  }
  
  
}
