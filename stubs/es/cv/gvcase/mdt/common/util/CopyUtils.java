/*
 * Stand-in for the maker's copy utility, which is not served by any registry: copies one file,
 * creating the destination folder when it does not exist yet.
 */
package es.cv.gvcase.mdt.common.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CopyUtils {

	public static void copyFile(File src, File dst) {
		try {
			Files.createDirectories(dst.getAbsoluteFile().getParentFile().toPath());
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
