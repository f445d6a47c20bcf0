package app.shared.util.mapping;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Maps values between forms.
 */
public class ValueMapper
{
	/**
	 * Copies strings, ints, longs, booleans and doubles under their names; nested objects become
	 * nested Bundles. Other values (arrays, null) are left out.
	 */
	public static Bundle toBundle(JSONObject json) throws JSONException
	{
		Bundle bundle = new Bundle();
		for (Iterator<String> keys = json.keys(); keys.hasNext();)
		{
			String key = keys.next();
			Object value = json.get(key);
			if (value instanceof String)
				bundle.putString(key, (String) value);
			else if (value instanceof Integer)
				bundle.putInt(key, (Integer) value);
			else if (value instanceof Long)
				bundle.putLong(key, (Long) value);
			else if (value instanceof Boolean)
				bundle.putBoolean(key, (Boolean) value);
			else if (value instanceof Double)
				bundle.putDouble(key, (Double) value);
			else if (value instanceof JSONObject)
				bundle.putBundle(key, toBundle((JSONObject) value));
		}
		return bundle;
	}
}
