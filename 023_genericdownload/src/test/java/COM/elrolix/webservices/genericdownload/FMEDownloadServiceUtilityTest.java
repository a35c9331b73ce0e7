/*
 * Checks the download services' file helpers. Each request's data file is created empty in its own
 * new folder under the given directory, with a cleaned name. A header file name is rewritten so
 * that each UTF-8 byte becomes one character.
 */
package COM.elrolix.webservices.genericdownload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The rules of the file names the download services write and answer. */
class FMEDownloadServiceUtilityTest {

	@Test
	void requestDataGoesToANewFolderUnderACleanedNameOfAtMost100Characters() throws Exception {
		Path dir = Files.createTempDirectory("requestdata");
		File first = FMEDownloadServiceUtility.createTempFile(dir.toString(), "roads.csv");
		File second = FMEDownloadServiceUtility.createTempFile(dir.toString(), "roads.csv");
		assertEquals("roads.csv", first.getName());
		// Asking for the same name twice gives two folders, so two requests for one name keep
		// separate files.
		assertNotEquals(first.getParentFile(), second.getParentFile());
		assertEquals(dir.toFile(), first.getParentFile().getParentFile());
		assertTrue(first.isFile() && first.length() == 0);
		StringBuilder longName = new StringBuilder();
		// Sixty copies of the four characters make 240; without the colons and stars, 120 letters
		// remain, and these are cut to 100.
		for (int i = 0; i < 60; i++) {
			longName.append("a:b*");
		}
		File cleaned = FMEDownloadServiceUtility.createTempFile(dir.toString(), longName.toString());
		assertTrue(cleaned.getName().matches("[ab]+") && cleaned.getName().length() == 100, cleaned.getName());
	}

	@Test
	void headerFileNamesCarryOneCharacterPerUtf8Byte() {
		assertEquals("stra\u00c3\u009fe.kmz", FMEDownloadServiceUtility.convertToUTF8Char("stra\u00dfe.kmz"));
		assertEquals("roads.fmc", FMEDownloadServiceUtility.convertToUTF8Char("roads.fmc"));
	}
}
