/*
 * Saves and loads objects by their public fields whose names begin with a given prefix, using the
 * rest of each name as its label. A single object goes to a file of label=value lines. A Vector or
 * TreeMap of objects goes to a tab-separated table whose first row holds the labels. Values are
 * written with String.valueOf, and booleans as 1 or 0. parseSingleValue reads them back by the
 * declared field type, including the toString forms of AWT Color, Dimension, Point and Rectangle.
 * Errors are printed or ignored, not thrown, and file work goes ahead only when
 * CommonCode.testFileAccess accepts the path.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.Vector;

public final class DataFileManager {

  final static String lineSep = System.getProperty("line.separator");
  
  private final static String delim = "\t";
  
  public static void writeObjectToFile(String path, Object ob, String fieldPrefix) { 
    // When the path is rejected this returns before a FileWriter is opened, so an existing file is
    // left as it was.
    if (!CommonCode.testFileAccess(new File(path)))
      return;
    try (FileWriter fw = new FileWriter(path)) {
      Field[] publicFields = ob.getClass().getFields();
      String[] fieldNames = getFieldNames(publicFields,fieldPrefix);
      String[] headerNames = getHeaderNames(fieldNames,fieldPrefix);
      for (int i = 0; i < fieldNames.length; i++) {
        // getDeclaredField searches only the object's own class, while getFields also lists
        // inherited public fields. A failed lookup ends the loop through the outer catch, and the
        // rows already written are kept.
        Field f = ob.getClass().getDeclaredField(fieldNames[i]);
        String row = headerNames[i]+"="+getFieldValueAsString(f,ob);
        fw.write(row);
        fw.write(lineSep);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static Vector readObjectFromFile(String path, Object ob, String fieldPrefix) {
    final Vector data = new Vector();
    try {
      final File f=new File(path);
      if (!CommonCode.testFileAccess(f))
        return data;
      if (f.exists()) {
        final BufferedReader br = new BufferedReader(new FileReader(path));
        String s;
        while ((s=br.readLine())!=null) {
        	// Only the first = splits the line, so a value may itself contain =. With prefix db_,
        	// the line width=3 sets field db_width to 3. Lines without = are skipped.
        	final int p = s.indexOf("=");
          if (p!=-1) {
            final String name = fieldPrefix+s.substring(0,p);
            final String value = s.substring(p+1);
            parseSingleValue(ob,name,value);
          }
        }
        br.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  public static void writeDataTable(String path, Vector data, Object obj, String fieldPrefix) {
    if (!CommonCode.testFileAccess(new File(path)))
      return;
    try (FileWriter fw = new FileWriter(path)) {
      final Field[] publicFields = obj.getClass().getFields();
      final String[] fieldNames = getFieldNames(publicFields,fieldPrefix);
      final String[] headerNames = getHeaderNames(fieldNames,fieldPrefix);
      // The header row and every record use the same getFields order, so columns line up with
      // their labels.
      fw.write(DataFileManager.join(headerNames,delim));
      fw.write(lineSep);
      for (int i = 0; i < data.size(); i++) {
        final Object ob = data.get(i);
        final String[] record = createRecord(ob,fieldNames);
        fw.write(DataFileManager.join(record,delim));
        fw.write(lineSep);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void writeDataTable(String path, TreeMap data, Object obj, String fieldPrefix) {
    try {
      // Rows follow the map's sorted key order, and the key itself is not written. The TreeMap
      // form of readDataTable rebuilds keys from each row's first column.
      final String[] keys = (String[])data.keySet().toArray(new String[0]);
      if (!CommonCode.testFileAccess(new File(path)))
        return;
      try (FileWriter fw = new FileWriter(path)) {
        final Field[] publicFields = obj.getClass().getFields();
        final String[] fieldNames = getFieldNames(publicFields,fieldPrefix);
        final String[] headerNames = getHeaderNames(fieldNames,fieldPrefix);
        fw.write(DataFileManager.join(headerNames,delim));
        fw.write(lineSep);
        for (int i = 0; i < keys.length; i++) {
          final Object ob = data.get(keys[i]);
          final String[] record = createRecord(ob,fieldNames);
          fw.write(DataFileManager.join(record,delim));
          fw.write(lineSep);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String[] createRecord(Object ob, String[] fieldNames) {
    // If a lookup throws, the remaining slots stay null, and join writes them as the text null.
    String[] result = new String[fieldNames.length];
    try {
      for (int i = 0; i < fieldNames.length; i++) {
        Field f = ob.getClass().getDeclaredField(fieldNames[i]);
        result[i] = getFieldValueAsString(f,ob);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String getFieldValueAsString(Field f, Object ob) {
    String result = "";
    try {
      // Only primitive boolean is assignable to Boolean.TYPE, so this branch handles boolean
      // fields and the next one handles the wrapper.
      if (f.getType().isAssignableFrom(Boolean.TYPE))
        result = ((Boolean)f.get(ob)).booleanValue() ? "1" : "0";
      else if (f.getType().equals(Boolean.class))
        result = ((Boolean)f.get(ob)).booleanValue() ? "1" : "0";
      else
        result = String.valueOf(f.get(ob));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static boolean readDataTable(String path, Vector data, Object o, String fieldPrefix) {
    boolean wasRead = false;
    try {
      File f = new File(path);
      if (!CommonCode.testFileAccess(f))
        return false;
      if (f.exists()) {
        // This is set as soon as the file exists, so true is returned even if a later row fails to
        // parse.
        wasRead = true;
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
          String line = br.readLine();
          // An empty file gives a null header here, and the loop below then finds no rows.
          final String[] headerNames = DataFileManager.split(line,delim);
          final String[] fieldNames = makeFieldNames(headerNames,fieldPrefix);
          while ((line = br.readLine()) != null) {
            final String[] values = DataFileManager.split(line,delim);
            // Each row fills a fresh instance made by the no-argument constructor of o's class. o
            // itself is used only for its class.
            final Object ob =  o.getClass().newInstance();
            // A row with fewer values than headers throws out of parseRecordValues and ends the
            // read, keeping the rows added so far. Extra values are ignored.
            parseRecordValues(ob, fieldNames, values);
            data.add(ob);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return wasRead;
  }

  public static void readDataTable(String path, TreeMap data, Object obj, String fieldPrefix) {
    try {
      File f = new File(path);
      if (!CommonCode.testFileAccess(f))
        return;
      if (f.exists()) {
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
          String line = br.readLine();
          final String[] headerNames = DataFileManager.split(line,delim);
          final String[] fieldNames = makeFieldNames(headerNames,fieldPrefix);
          while ((line = br.readLine()) != null) {
            final String[] values = DataFileManager.split(line,delim);
            final Object ob =  obj.getClass().newInstance();
            parseRecordValues(ob, fieldNames, values);
            // A later row with the same first-column value replaces the earlier one.
            data.put(values[0],ob);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String[] makeFieldNames(String[] headerNames, String fieldPrefix) {
    if (headerNames == null)
      return null;
    String[] result = new String[headerNames.length];
    for (int i = 0; i < headerNames.length; i++)
      result[i] = fieldPrefix+headerNames[i];
    return result; 
  }

  private static void parseRecordValues(Object ob, String[] fieldNames, String[] values) {
    for (int i = 0; i < fieldNames.length; i++) {
      String name = fieldNames[i];
      String value = values[i];
      parseSingleValue(ob, name, value);
    }
  }

  static void parseSingleValue(Object ob, String name, String value) {
    try {
      // A missing field, an unlisted type or unparsable text leaves the field with its old value.
      Field f = ob.getClass().getDeclaredField(name);
      Class fieldClass=f.getType();
      // Checks use isAssignableFrom in this order, so a field declared as Object or CharSequence
      // also takes the raw string.
      if (fieldClass.isAssignableFrom(String.class))
        f.set(ob,value);
      else if (fieldClass.isAssignableFrom(Boolean.class))
        f.set(ob,new Boolean(value.equals("1")));
      else if (fieldClass.isAssignableFrom(Boolean.TYPE))
        f.set(ob,new Boolean(value.equals("1")));
      else if (fieldClass.isAssignableFrom(Integer.class))
        f.set(ob,new Integer(value));
      else if (fieldClass.isAssignableFrom(Integer.TYPE))
        f.set(ob,new Integer(value));
      else if (fieldClass.isAssignableFrom(Long.class))
        f.set(ob,new Long(value));
      else if (fieldClass.isAssignableFrom(Long.TYPE))
        f.set(ob,new Long(value));
      else if (fieldClass.isAssignableFrom(Double.class))
        f.set(ob,new Double(value));
      else if (fieldClass.isAssignableFrom(Double.TYPE))
        f.set(ob,new Double(value));
      else if (fieldClass.isAssignableFrom(Color.class)) {
        // Runs of non-digits around the three numbers become tabs, so
        // java.awt.Color[r=255,g=0,b=10] yields 255, 0 and 10.
        String s=value.replaceFirst("\\D+(\\d+)\\D+(\\d+)\\D+(\\d+)\\D+", "$1\t$2\t$3");
        String[] val = s.split("\t");
        f.set(ob,new Color(Integer.parseInt(val[0]),Integer.parseInt(val[1]),Integer.parseInt(val[2])));
      } else if (fieldClass.isAssignableFrom(Dimension.class)) {
        // java.awt.Dimension[width=3,height=4] yields 3 and 4.
        String s=value.replaceFirst("\\D+(\\d+)\\D+(\\d+)\\D+", "$1\t$2");
        String[] val = s.split("\t");
        f.set(ob,new Dimension(Integer.parseInt(val[0]),Integer.parseInt(val[1])));
      } else if (fieldClass.isAssignableFrom(Point.class)) {
        // The lazy \D+? stops before a minus sign, so negative coordinates survive.
        // java.awt.Point[x=-1,y=2] yields -1 and 2.
        String s=value.replaceFirst("\\D+?(-?\\d+)\\D+?(-?\\d+)\\D+", "$1\t$2");
        String[] val = s.split("\t");
        f.set(ob,new Point(Integer.parseInt(val[0]),Integer.parseInt(val[1])));
      } else if (fieldClass.isAssignableFrom(Rectangle.class)) {
        // "java.awt.Rectangle[x=-1,y=2,width=3,height=4]" yields -1, 2, 3 and 4.
        String s=value.replaceFirst("\\D+?(-?\\d+)\\D+?(-?\\d+)\\D+?(-?\\d+)\\D+?(-?\\d+)\\D+", "$1\t$2\t$3\t$4");
        String[] val = s.split("\t");
        f.set(ob,new Rectangle(Integer.parseInt(val[0]),Integer.parseInt(val[1]),Integer.parseInt(val[2]),Integer.parseInt(val[3])));
      }
    } catch (Exception e) {
      // just ignore junk values
    }
  }
  
  public static String[] getFieldNames(Field[] fields, String fieldPrefix) {
    Vector result = new Vector();
    for (int i = 0; i < fields.length; i++) {
      String name = fields[i].getName();
      // An index of 0 means the name starts with the prefix, so an empty prefix selects every
      // public field.
      if (name.indexOf(fieldPrefix) == 0)
        result.add(name);
    }
    return (String[])result.toArray(new String[result.size()]);
  }

  public static String[] getHeaderNames(String[] fieldNames, String fieldPrefix) {
    String[] result = new String[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++) {
      // The prefix is stripped by length, which relies on each name starting with it, as
      // getFieldNames ensures.
      result[i] = fieldNames[i].substring(fieldPrefix.length());
    }
    return result;
  }

  public static String join(String[] data, String delim) {
    final StringBuffer sb = new StringBuffer();
    for (int i = 0; i < data.length; i++) {
      sb.append(data[i]);
      // The delimiter goes only between items, so a row ends without a trailing tab.
      if (i < data.length-1)
        sb.append(delim);
    }
    return sb.toString();
  }

  public static String[] split (String data, String token) {
    if (data == null)
      return null;
    final Vector v = new Vector();
    final int tlen = token.length();
    int start = 0;
    int indexOf;
      // Unlike String.split, the token is literal and empty fields are kept, trailing ones too.
      // The text a, tab, tab, b, tab gives a, an empty string, b and an empty string, so rows with
      // blank values stay aligned with their headers.
      while ((indexOf = data.indexOf(token, start)) != -1) {
        v.add(data.substring(start, indexOf));
        start = indexOf + tlen;
      }
          v.add(data.substring(start));
          
          return (String[]) v.toArray(new String[v.size()]);
  }
}
