/*
 * Static string table per language. Create reads a JSON file whose top-level members are language
 * codes, each holding key-to-string pairs, and stores one map per language. It then selects the
 * system default language, falling back to "en" when that is absent. Create must run before
 * getString, which returns an empty string for unknown keys, and with no file the active table is
 * simply empty.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Locale;

public final class Dictionary {
	private static HashMap<String, String> m_lang;
	private static HashMap<String, HashMap<String, String>> m_locale = new HashMap<String, HashMap<String, String>>();

  /**
   * Each character in UNICODE maps to the ASCII character at the same index, so both strings must
   * keep equal length and matching order.
   */
  static final String ASCII = "aAcCeElLnNoOsSzZzZ";

  static final String UNICODE = "\u0105\u0104\u0107\u0106\u0119\u0118\u0142\u0141\u0144\u0143\u00f3\u00d3\u015b\u015a\u017a\u0179\u017c\u017b";

	public static String getString(String s) {
		return (m_lang.containsKey(s)) ? m_lang.get(s) : "";
	}

	public static void Create(String filename) {
		FileHandle f = Gdx.files.internal(filename);
		if (f.exists()) {
			String jsontext = f.readString();

			JsonReader jsonreader = new JsonReader();
			JsonValue root = jsonreader.parse(jsontext);

			JsonValue iter = root.child;
			while (iter != null) {
				String key = iter.name();
				// A fresh map per language is required because each one is stored in m_locale by
				// reference.
				m_lang = new HashMap<String, String>();

				{
					JsonValue iter2 = iter.child;
					while (iter2 != null) {
						String value = iter2.asString();
						m_lang.put(iter2.name(), value);
						iter2 = iter2.next();
					}
				}
				m_locale.put(key, m_lang);
				iter = iter.next();
			}
			Locale locale = Locale.getDefault();
			SetLanguage(locale.getLanguage());

		} else {
			m_lang = new HashMap<String, String>();
		}
	}

  // replaces Polish diacritics with their plain ASCII letters
  static String removeAccent(String s) {
    final int len=s.length();
    final StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
        char c = s.charAt(i);
        final int pos = UNICODE.indexOf(c);
        if (pos > -1){
            sb.append(ASCII.charAt(pos));
        }
        else {
            sb.append(c);
        }
    }
    return sb.toString();
}
	public static void SetLanguage(String language) {
		if (m_locale.containsKey(language)) {
			m_lang = m_locale.get(language);
		} else {
			Log.write("Cannot find locale: " + language);
			m_lang = m_locale.get("en");
		}
	}
}
