/*
 * Keeps a singleton over one private SharedPreferences file, with typed put and get methods and
 * reflection-based saving and loading of whole objects. open() must run before any put or get,
 * because it sets prefs and editor, which are otherwise unset. Each put commits at once; short and
 * double values are stored as text through a(key, value) and parsed back on read. saveObject and
 * a(Class) walk a class's declared fields, keep those for which b.a is false and b.b is true, and
 * map each by field type to the matching put or get under the key b.c(field).
 */
package cn.ralledor.phone.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.ta.b.b;
import com.ta.f.a.a_2;

import java.lang.reflect.Field;

public class PreferencesStore implements a_2 {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor = null;
	private Context context;
	/**
	 * Created on the first call; later calls return it and ignore their context argument.
	 */
	private static PreferencesStore instance = null;
	private String fileName = "swnl";
	/**
	 * True only after open() has obtained both prefs and editor without an exception.
	 */
	private Boolean ready = false;

	private PreferencesStore(Context ctx) {
		this.context = ctx;
	}

	public static PreferencesStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new PreferencesStore(ctx);
		}
		return instance;
	}

	public void open() {
		try {
			this.prefs = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			this.editor = this.prefs.edit();
			this.ready = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.ready = false;
		}

	}

	public Boolean isReady() {
		return ready;
	}

	public void close() {

	}

	// 写入字符串并提交
	@Override
	public void a(String key, String value) {
		this.editor.putString(key, value);
		// commit() writes synchronously and its boolean result is dropped.
		this.editor.commit();

	}

	public void putInt(String key, int value) {
		this.editor.putInt(key, value);
		this.editor.commit();

	}

	public void putBoolean(String key, Boolean value) {
		this.editor.putBoolean(key, value);
		this.editor.commit();

	}

	public void putShort(String key, short value) {
		// A short is saved as decimal text, e.g. 12 becomes "12", which getShort parses back.
		this.a(key, String.valueOf(value));

	}

	public void putLong(String key, long value) {
		this.editor.putLong(key, value);
		this.editor.commit();

	}

	public void putFloat(String key, float value) {
		this.editor.putFloat(key, value);
		this.editor.commit();

	}

	public void putDouble(String key, double value) {
		// Stored as text and read back by getDouble with Double.valueOf, e.g. 2.5 is kept as
		// "2.5".
		this.a(key, String.valueOf(value));
	}

	public String getString(String key, String defValue) {
		return this.prefs.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return this.prefs.getInt(key, defValue);
	}

	public boolean getBoolean(String key, Boolean defValue) {
		return this.prefs.getBoolean(key, defValue);
	}

	public byte[] getBytes2(String key, byte[] defValue) {
		try {
			String tmp = this.getString(key, "");
			// A missing key gives "", so this returns an empty array rather than defValue;
			// defValue comes back only if reading throws.
			return tmp.getBytes();
		} catch (Exception e) {
		}
		return defValue;
	}

	public short getShort(String key, Short defValue) {
		try {
			String tmp = this.getString(key, "");
			// A missing key gives "", Short.valueOf throws, and defValue is returned; the same
			// happens for text out of range such as "40000".
			return Short.valueOf(tmp);
		} catch (Exception e) {
		}
		return defValue;
	}

	public long getLong(String key, Long defValue) {
		return this.prefs.getLong(key, defValue);
	}

	public float getFloat(String key, Float defValue) {
		return this.prefs.getFloat(key, defValue);
	}

	public double getDouble(String key, Double defValue) {
		try {
			String tmp = this.getString(key, "");
			// As in getShort, unparsable or missing text falls back to defValue.
			return Double.valueOf(tmp);
		} catch (Exception e) {
		}
		return defValue;
	}

	public void saveObject(Object o) {
		Field[] fields = o.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (!(b.a(field)) && b.b(field)) {
				String key = b.c(field);
				// Needed so private fields can be read.
				field.setAccessible(true);
				saveField(field, key, o);
			}
		}
	}

	private void saveField(Field field, String key, Object o) {
		try {
			Class<?> t = field.getType();
			// The type must match one of these classes exactly; any other field type is skipped.
			if (t.equals(String.class)) {
				this.a(key, (String) field.get(o));
			} else if (t.equals(Integer.class) || t.equals(Integer.TYPE)) {
				// A null boxed value throws NullPointerException on unboxing; the catch below
				// prints it and this field is skipped.
				this.putInt(key, (Integer) field.get(o));
			} else if (t.equals(Float.class) || t.equals(Float.TYPE)) {
				this.putFloat(key, (Float) field.get(o));
			} else if (t.equals(Double.class) || t.equals(Double.TYPE)) {
				this.putDouble(key, (Double) field.get(o));
			} else if (t.equals(Short.class) || t.equals(Short.TYPE)) {
				this.putShort(key, (Short) field.get(o));
			} else if (t.equals(Long.class) || t.equals(Long.TYPE)) {
				this.putLong(key, (Long) field.get(o));
			} else if (t.equals(Boolean.class) || t.equals(Boolean.TYPE)) {
				this.putBoolean(key, (Boolean) field.get(o));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	// 按字段读取配置，生成对象
	@Override
	public <T> T a(Class<T> c) {
		Field[] fields = c.getDeclaredFields();
		T o = null;
		try {
			// Needs an accessible no-argument constructor; if construction fails the exception is
			// printed and null is returned.
			o = c.newInstance();
			for (Field field : fields) {
				field.setAccessible(true);
				if (!b.a(field) && b.b(field)) {
					String key = b.c(field);
					field.setAccessible(true);
					loadField(field, key, o);
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return o;
	}

	private <T> void loadField(Field field, String key, T o) {
		try {
			Class<?> t = field.getType();
			if (t.equals(String.class)) {
				// Missing keys load as "" for strings, zero for numbers and false for booleans.
				field.set(o, this.getString(key, ""));
			} else if (t.equals(Integer.class) || t.equals(Integer.TYPE)) {
				field.set(o, this.getInt(key, 0));
			} else if (t.equals(Float.class) || t.equals(Float.TYPE)) {
				field.set(o, this.getFloat(key, Float.valueOf(0)));
			} else if (t.equals(Double.class) || t.equals(Double.TYPE)) {
				field.set(o, this.getDouble(key, Double.valueOf(0)));
			} else if (t.equals(Short.class) || t.equals(Short.TYPE)) {
				field.set(o, this.getShort(key, Short.valueOf("0")));
			} else if (t.equals(Long.class) || t.equals(Long.TYPE)) {
				field.set(o, this.getLong(key, (long) 0));
			} else if (t.equals(Byte.class) || t.equals(Byte.TYPE)) {
				field.set(o, this.getBytes2(key, new byte[8]));
			} else if (t.equals(Boolean.class) || t.equals(Boolean.TYPE)) {
				field.set(o, this.getBoolean(key, false));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
