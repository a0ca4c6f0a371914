/*
 * Finds an indented README.md line that contains "mvn -B test" and checks that .ci/run contains
 * that line trimmed. Both files are looked up under the basedir property, or under the working
 * directory if it is unset.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Job 1: .ci/run runs the README's one test command. */
public class CiCommandTest
{
	@Test
	public void ciRunsTheReadmesTestCommand() throws Exception
	{
		File base = new File(System.getProperty("basedir", "."));
		String command = null;
		// If several lines match, the last one is used.
		for (String line : Files.readAllLines(new File(base, "README.md").toPath()))
			if (line.startsWith("    ") && line.contains("mvn -B test"))
				command = line.trim();
		assertTrue("README names the test command", command != null);
		assertTrue(new String(Files.readAllBytes(new File(base, ".ci/run").toPath()), "UTF-8").contains(command));
	}
}
