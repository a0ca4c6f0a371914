/*
 * Checks that Dictionary, built from a JSON object of per-language tables, answers in the default
 * locale's language when the file has a table for it and in English otherwise.
 */
package com.altetro.engine;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Job 14: text comes from data/dictionary.json for the system language, falling back to English. */
public class DictionaryTest
{
	@Test
	public void theSystemLanguageIsUsedAndAnyOtherFallsBackToEnglish() throws Exception
	{
		// Both Gdx statics are set before Create, and the quiet proxy lets only logging through.
		Gdx.files = new LwjglFiles();
		Gdx.app = Apps.quiet();
		// The default locale is shared by the whole JVM, so it is saved here and restored in
		// finally.
		Locale old = Locale.getDefault();
		try
		{
			// The bundled file is expected to have no German table, so PLAY falls back to English.
			Locale.setDefault(new Locale("de"));
			Dictionary.Create("data/dictionary.json");
			assertEquals("Play", Dictionary.getString("PLAY"));
			assertEquals("", Dictionary.getString("NO_SUCH_KEY"));

			// A temporary file with English and Polish tables shows that the locale's own language
			// wins over English when it is present.
			File two = File.createTempFile("dictionary", ".json");
			Files.write(two.toPath(), "{\"en\":{\"PLAY\":\"Play\"},\"pl\":{\"PLAY\":\"Graj\"}}".getBytes("UTF-8"));
			Locale.setDefault(new Locale("pl"));
			Dictionary.Create(two.getAbsolutePath());
			assertEquals("Graj", Dictionary.getString("PLAY"));
			two.delete();
		}
		finally
		{
			Locale.setDefault(old);
		}
	}
}
