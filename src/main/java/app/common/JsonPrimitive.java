/*
 * Holds one JSON primitive for Gson as a Boolean, a Number or a String, with a Character stored as
 * its one-character String. Each constructor rejects null with a NullPointerException. The getters
 * convert between forms on demand: strings become numbers lazily, and numbers and booleans become
 * strings through toString. equals and hashCode compare integral numbers by long value and other
 * numbers by double value, so wrappers of different numeric classes can be equal.
 */
package app.common;

import com.google.gson.JsonElement;
import com.google.gson.internal.LazilyParsedNumber;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

public final class JsonPrimitive extends JsonElement {
    /**
     * Set once by a constructor to one of the three stored kinds; getAsString and equals rely on
     * that.
     */
    public final Serializable value;

    public JsonPrimitive(Boolean bool) {
      Objects.requireNonNull(bool);
      value = bool;
    }

    public JsonPrimitive(Number number) {
      Objects.requireNonNull(number);
      value = number;
    }

    public JsonPrimitive(String string) {
      Objects.requireNonNull(string);
      value = string;
    }

    public JsonPrimitive(Character c) {
      Objects.requireNonNull(c);
      value = c.toString();
    }

    // The value never changes, so the instance is its own copy.
    @Override
    public final JsonPrimitive deepCopy() {
      return this;
    }

    @Override
    public final boolean getAsBoolean() {
      if (value instanceof Boolean) {
        return ((Boolean) value).booleanValue();
      }
      // Non-Boolean values go through their string form, and parseBoolean is true only for "true"
      // in any letter case: "TRUE" gives true, while the number 1 becomes "1" and so gives false.
      return Boolean.parseBoolean(getAsString());
    }

    @Override
    public final Number getAsNumber() {
      if (value instanceof Number) {
        return (Number) value;
      }
      if (!(value instanceof String)) {
        throw new UnsupportedOperationException("Primitive is neither a number nor a string");
      }
      // LazilyParsedNumber wraps the text and parses it only when a numeric value is asked for, so
      // a non-numeric string fails at that point and not here.
      return new LazilyParsedNumber((String) value);
    }

    @Override
    public final String getAsString() {
      if (value instanceof String) {
        return (String) value;
      }
      if (value instanceof Number) {
        // For a Number this is the wrapped object's own toString, so Double 5.0 gives "5.0".
        return getAsNumber().toString();
      }
      if (!(value instanceof Boolean)) {
        throw new AssertionError("Unexpected value type: " + String.valueOf(value.getClass()));
      }
      return ((Boolean) value).toString();
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      JsonPrimitive other = (JsonPrimitive) obj;
      if (value == null) {
        return other.value == null;
      }
      // Integer 5 and Long 5 match here, since both are integral and their long values are equal.
      if (isIntegral(this) && isIntegral(other)) {
        return getAsNumber().longValue() == other.getAsNumber().longValue();
      }
      // Mixed numeric classes land here: Integer 5 and Double 5.0 both become 5.0 and match, and
      // NaN is treated as equal to NaN, unlike a plain double comparison.
      if (value instanceof Number && other.value instanceof Number) {
        double thisDouble = getAsNumber().doubleValue();
        double otherDouble = other.getAsNumber().doubleValue();
        return thisDouble == otherDouble || (Double.isNaN(thisDouble) && Double.isNaN(otherDouble));
      }
      // A String and a Number never match here, so "5" does not equal 5; Strings and Booleans use
      // their own equals.
      return value.equals(other.value);
    }

    /**
     * Returns true if the given primitive holds a value of integral type.
     *
     * <p>This provides a check for values which can be losslessly converted to a {@code long} value.
     *
     * @return true if the primitive has a value that can losslessly converted to a long, or false.
     */
    public static boolean isIntegral(JsonPrimitive primitive) {
      Serializable obj = primitive.value;
      if (obj instanceof Number) {
        Number number = (Number) obj;
        return number instanceof BigInteger
            || number instanceof Long
            || number instanceof Integer
            || number instanceof Short
            || number instanceof Byte;
      }
      return false;
    }

    @Override
    public final int hashCode() {
      if (value == null) {
        return 31;
      }

      // Integral values hash by XOR-folding the upper and lower halves of the long, so Integer 5
      // and Long 5 both hash to 5.
      if (isIntegral(this)) {
        long value = getAsNumber().longValue();
        return (int) (value ^ (value >>> 32));
      }
      if (value instanceof Number) {
        long value = Double.doubleToLongBits(getAsNumber().doubleValue());
        return (int) (value ^ (value >>> 32));
      }
      return value.hashCode();
    }
  }
