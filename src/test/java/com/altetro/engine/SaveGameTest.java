/*
 * Checks that SaveGame writes its id and integer values as JSON and reads them back from both json
 * and minimal output, and that User.Inc sums incremental keys across ids.
 */
package com.altetro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.utils.JsonWriter;
import org.junit.Test;

/** SaveGame's JSON round trip and User's incremental counters (job 10). */
public class SaveGameTest
{
	@Test
	public void valuesAndIdSurviveTheRoundTripAndTheTimestampIsDropped()
	{
		SaveGame save = new SaveGame();
		save.m_id = "p1";
		save.SetInt("H", 1200);
		save.SetInt("S", 0);
		save.SetInt("A7", 1);
		String json = save.getJSON(JsonWriter.OutputType.json);
		// OutputType json must still produce a single line.
		assertFalse(json.contains("\n"));
		SaveGame back = new SaveGame();
		back.fromString(json);
		assertEquals("p1", back.m_id);
		assertEquals(1200, back.GetInt("H", 0));
		// A default of -1 shows that a stored 0 is kept rather than read as missing.
		assertEquals(0, back.GetInt("S", -1));
		assertEquals(1, back.GetInt("A7", 0));
		// Only the three set values come back, so nothing else that was written, such as a
		// timestamp, ends up in m_data.
		assertEquals(3, back.m_data.size);
		back.fromString(save.getJSON(JsonWriter.OutputType.minimal));
		assertEquals(3, back.m_data.size);
	}

	@Test
	public void incrementalKeysSumEveryIdWhileOthersReadTheirOwnKey()
	{
		User user = new User();
		user.incrementals.add("K");
		assertEquals(5, user.Inc("K", 5));
		assertEquals(7, user.Inc("K", 2));
		user.m_save.SetInt("K.other", 10);
		// K counts every id's entry: 7 from the two Inc calls plus 10 stored under K.other gives
		// 17.
		assertEquals(17, user.GetInt("K", 0));
		assertEquals(0, user.GetInt("P", 0));
		user.Inc("P", 3);
		// For a key not in incrementals, Inc leaves what GetInt reads unchanged.
		assertEquals(0, user.GetInt("P", 0));
		assertEquals(4, user.GetInt("Q", 4));
	}
}
