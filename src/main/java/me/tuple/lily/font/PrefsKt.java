/*
 * Builds Kotlin property delegates that keep no value of their own: each get calls prefs.get(key,
 * defaultValue) and each set calls prefs.set(key, value). There is one delegate factory for each
 * of String, int and boolean. Each factory has a mask-based bridge that fills in omitted arguments
 * and then calls the three-argument factory. The delegate's getValue and setValue cast or unbox
 * the value and pass it to readValue and writeValue. Those ignore thisRef and property, so two
 * properties built with the same key and store read and write the same entry.
 */
package me.tuple.lily.font;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class PrefsKt
{
  // Default-argument bridge: bit 0x2 replaces defaultValue, bit 0x4 replaces prefs
  public static ReadWriteProperty stringPref(String key, String defaultValue, PrefStore prefs, int mask, Object marker)
  {
    // Bit 0x1 is never tested, so key is always used as passed. Only bits 0x2 and 0x4 change
    // anything.
    if ((mask & 0x2) != 0) {
      defaultValue = null;
    }
    if ((mask & 0x4) != 0) {
      prefs = PrefStore.Companion.getDefault();
    }
    return stringPref(key, defaultValue, prefs);
  }
  
  public static final <P> ReadWriteProperty<P, String> stringPref(String key, String defaultValue, PrefStore prefs)
  {
    // key, defaultValue and prefs are captured once, when the delegate is created. Later calls to
    // PrefStore.Companion.getDefault() do not change the store an existing delegate uses.
    return (ReadWriteProperty)new ReadWriteProperty()
    {
      @Override
      public Object getValue(Object thisRef, KProperty property)
      {
        return readValue((P)thisRef, property);
      }
      
      @Override
      public void setValue(Object thisRef, KProperty property, Object value)
      {
        // The cast lets null through, so a null assignment reaches prefs.set unchanged.
        writeValue((P)thisRef, property, (String)value);
      }
      
      public String readValue(P thisRef, KProperty<?> property)
      {
        return prefs.get(key, defaultValue);
      }
      
      public void writeValue(P thisRef, KProperty<?> property, String value)
      {
        prefs.set(key, value);
      }
    };
  }
  
  // Default-argument bridge: bit 0x2 replaces defaultValue, bit 0x4 replaces prefs
  public static ReadWriteProperty intPref(String key, int defaultValue, PrefStore prefs, int mask, Object marker)
  {
    if ((mask & 0x2) != 0) {
      defaultValue = 0;
    }
    if ((mask & 0x4) != 0) {
      prefs = PrefStore.Companion.getDefault();
    }
    return intPref(key, defaultValue, prefs);
  }
  
  public static final <P> ReadWriteProperty<P, Integer> intPref(String key, int defaultValue, PrefStore prefs)
  {
    return (ReadWriteProperty)new ReadWriteProperty()
    {
      @Override
      public Object getValue(Object thisRef, KProperty property)
      {
        return readValue((P)thisRef, property);
      }
      
      @Override
      public void setValue(Object thisRef, KProperty property, Object value)
      {
        // Any Number is accepted and narrowed by intValue, so assigning a Double 2.9 stores 2. A
        // null value throws NullPointerException during unboxing.
        writeValue((P)thisRef, property, ((Number)value).intValue());
      }
      
      public Integer readValue(P thisRef, KProperty<?> property)
      {
        return prefs.get(key, defaultValue);
      }
      
      public void writeValue(P thisRef, KProperty<?> property, int value)
      {
        // The value is boxed, so the store always receives an Integer, never a primitive.
        prefs.set(key, Integer.valueOf(value));
      }
    };
  }
  
  // Default-argument bridge: bit 0x2 replaces defaultValue, bit 0x4 replaces prefs
  public static ReadWriteProperty boolPref(String key, boolean defaultValue, PrefStore prefs, int mask, Object marker)
  {
    if ((mask & 0x2) != 0) {
      defaultValue = false;
    }
    if ((mask & 0x4) != 0) {
      prefs = PrefStore.Companion.getDefault();
    }
    return boolPref(key, defaultValue, prefs);
  }
  
  public static final <P> ReadWriteProperty<P, Boolean> boolPref(String key, boolean defaultValue, PrefStore prefs)
  {
    return (ReadWriteProperty)new ReadWriteProperty()
    {
      @Override
      public Object getValue(Object thisRef, KProperty property)
      {
        return readValue((P)thisRef, property);
      }
      
      @Override
      public void setValue(Object thisRef, KProperty property, Object value)
      {
        // As with the int delegate, a null value fails here when it is unboxed.
        writeValue((P)thisRef, property, ((Boolean)value).booleanValue());
      }
      
      public Boolean readValue(P thisRef, KProperty<?> property)
      {
        return prefs.get(key, defaultValue);
      }
      
      public void writeValue(P thisRef, KProperty<?> property, boolean value)
      {
        prefs.set(key, Boolean.valueOf(value));
      }
    };
  }
}
