/*
 * Turns object fields and array elements into display text through reflection and parses edited
 * text back into them. formatField and formatElement pick the format from the field or component
 * type, optionally in hex, and return an error string instead of throwing; the setters strip a
 * "0x" prefix to choose radix 16. Arrays are shown through formatElement, capped at twenty
 * elements, in a buffer the instance reuses.
 */
package emulator;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

class ReflectFormatter {
  /**
   * Reused by every array format; it is cleared with setLength(0) before each use, so only the
   * returned String keeps the text.
   */
  StringBuffer buffer = new StringBuffer(2000);

  String formatField(Object object, Field field, boolean hexFormat) {
    try {
      // Checked first so the final branch can call toString; primitive fields come back boxed and
      // never match.
      if (field.get(object) == null) return "null";

      if (field.getType() == Integer.TYPE) {
        // Hex shows the two's-complement bits: -1 prints as 0xffffffff.
        return hexFormat? "0x"+Integer.toHexString(field.getInt(object)) : String.valueOf(field.getInt(object));
      }
      else if (field.getType() == Boolean.TYPE) {
        return String.valueOf(field.getBoolean(object));
      }
      else if (field.getType() == Byte.TYPE) {
        // The byte is widened to int with its sign before hex formatting, so byte -1 prints as
        // 0xffffffff rather than 0xff; shorts behave the same way.
        return hexFormat? "0x"+Integer.toHexString(field.getByte(object)) : String.valueOf(field.getByte(object));
      }
      else if (field.getType() == Short.TYPE) {
        return hexFormat? "0x"+Integer.toHexString(field.getShort(object)) : String.valueOf(field.getShort(object));
      }
      else if (field.getType() == Long.TYPE) {
        return hexFormat? "0x"+Long.toHexString(field.getLong(object)) : String.valueOf(field.getLong(object));
      }
      else if (field.getType() == Float.TYPE) {
        return String.valueOf(field.getFloat(object));
      }
      else if (field.getType() == String.class) {
        return String.valueOf(field.get(object));
      }

      else if (field.getType().isArray()) {
        Object array = field.get(object);
        buffer.setLength(0);
        buffer.append("length=");
        buffer.append(Array.getLength(array));
        buffer.append(" {");
        // Shows at most 20 elements: a 25-element int array gives "length=25 {" plus the first 20
        // values, each followed by a space, then "...}".
        int count = Math.min(Array.getLength(array), 20);
        for (int i=0; i<count; i++) {
          buffer.append(formatElement(array, i, hexFormat));
          buffer.append(' ');
        }
        if (count < Array.getLength(array)) {
          buffer.append("...");
        }
        buffer.append('}');
        return buffer.toString();
      }

      else {
        return field.get(object).toString();
      }
    }
    catch (Exception e) {
      // Any failure, such as an inaccessible field, is returned as text beginning "???" rather
      // than thrown.
      return "???"+e;
    }
  }

  String formatElement(Object array, int index, boolean hexFormat) {
    try {
      // Array.get boxes primitive elements, so this matches only null entries of object arrays.
      if (Array.get(array, index) == null) return "null";

      if (array.getClass().getComponentType() == Integer.TYPE) {
        return hexFormat? "0x"+Integer.toHexString(Array.getInt(array, index)) : String.valueOf(Array.getInt(array, index));
      }
      else if (array.getClass().getComponentType() == Boolean.TYPE) {
        return String.valueOf(Array.getBoolean(array, index));
      }
      else if (array.getClass().getComponentType() == Byte.TYPE) {
        return hexFormat? "0x"+Integer.toHexString(Array.getByte(array, index)) : String.valueOf(Array.getByte(array, index));
      }
      else if (array.getClass().getComponentType() == Short.TYPE) {
        return hexFormat? "0x"+Integer.toHexString(Array.getShort(array, index)) : String.valueOf(Array.getShort(array, index));
      }
      else if (array.getClass().getComponentType() == Long.TYPE) {
        return hexFormat? "0x"+Long.toHexString(Array.getLong(array, index)) : String.valueOf(Array.getLong(array, index));
      }
      else if (array.getClass().getComponentType() == Float.TYPE) {
        return String.valueOf(Array.getFloat(array, index));
      }
      else {
        // Strings and other object elements go through String.valueOf.
        return String.valueOf(Array.get(array, index));
      }

    }
    catch (Exception e) {
      return "???"+e;
    }
  }

  /**
   * Parses s according to the field's type. A "0x" prefix selects radix 16 and is stripped for
   * every type, String included; hex is read unsigned, as formatField shows it, so "0xffffffff"
   * gives -1. On failure the error is logged and the field keeps its old value.
   */
  void setFieldValue(Object object, Field field, String s) {
    try {
      int radix;
      // Only a lowercase "0x" switches the radix; "0X10" stays in radix 10 and fails to parse for
      // numeric fields.
      if (s.startsWith("0x")) {
        s = s.substring(2);
        radix = 16;
      }
      else {
        radix = 10;
      }

      if (field.getType() == Long.TYPE) {
        // Decimal input keeps its sign; hex accepts up to 16 digits, so 0xffffffffffffffff stores
        // -1.
        field.setLong(object, radix == 16 ? Long.parseUnsignedLong(s, radix) : Long.parseLong(s, radix));
      }
      else if (field.getType() == Integer.TYPE) {
        field.setInt(object, radix == 16 ? Integer.parseUnsignedInt(s, radix) : Integer.parseInt(s, radix));
      }
      else if (field.getType() == Short.TYPE) {
        // Parsed as a long and then narrowed, so out-of-range input wraps: "0xff" stored into a
        // byte becomes -1.
        field.setShort(object, (short)Long.parseLong(s, radix));
      }
      else if (field.getType() == Byte.TYPE) {
        field.setByte(object, (byte)Long.parseLong(s, radix));
      }
      else if (field.getType() == Boolean.TYPE) {
        // Anything other than "true", in any letter case, gives false without an error.
        field.setBoolean(object, Boolean.valueOf(s).booleanValue());
      }
      else if (field.getType() == Float.TYPE) {
        // The radix is not used for floats: after stripping, "0x10" is read as 10.0.
        field.setFloat(object, Float.valueOf(s).floatValue());
      }
      else if (field.getType() == String.class) {
        field.set(object, s);
      }
    }
    catch (Exception e) {
      LogFrame.println(e.toString());
    }
  }

  /**
   * Unlike setFieldValue, bytes and shorts are parsed at their own width, so "0xff" for a byte
   * throws; ints and longs read hex unsigned, as setFieldValue does. Exceptions are not caught
   * here and reach the caller. Component types not listed are left untouched.
   */
  void setElementValue(Object array, int index, String s) {
    int radix;
    if (s.startsWith("0x")) {
      s = s.substring(2);
      radix = 16;
    }
    else {
      radix = 10;
    }

    Class type = array.getClass().getComponentType();
    if (type == Long.TYPE) {
      Array.setLong(array, index, radix == 16 ? Long.parseUnsignedLong(s, radix) : Long.parseLong(s, radix));
    }
    else if (type == Integer.TYPE) {
      Array.setInt(array, index, radix == 16 ? Integer.parseUnsignedInt(s, radix) : Integer.parseInt(s, radix));
    }
    else if (type == Short.TYPE) {
      Array.setShort(array, index, Short.parseShort(s, radix));
    }
    else if (type == Byte.TYPE) {
      Array.setByte(array, index, Byte.parseByte(s, radix));
    }
    else if (type == Boolean.TYPE) {
      Array.setBoolean(array, index, Boolean.valueOf(s).booleanValue());
    }
    else if (type == Float.TYPE) {
      Array.setFloat(array, index, Float.valueOf(s).floatValue());
    }
    else if (type == String.class) {
      Array.set(array, index, s);
    }
  }

  /**
   * A failed read also returns null, so the caller cannot tell it from a field that holds null.
   */
  Object getFieldValue(Object obj, Field field) {
    try {
      return field.get(obj);
    }
    catch (Exception e) {
      return null;
    }
  }
}
