/*
 * Whole-file wrappers over java.nio Files: a failed read is rethrown unchecked, while a write
 * keeps IOException checked.
 */
package io.files;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Reads and writes whole files.
 */
public final class FileIo {

    /**
     * Returns the file's contents. A read failure is thrown as UncheckedIOException.
     */
    public static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replaces the file's contents with {@code array}, creating the file if needed.
     */
    public static void writeBytes(File file, byte[] array) throws IOException {
        // Files.write with no options creates, truncates and writes, so an existing file loses all
        // of its old contents.
        Files.write(file.toPath(), array);
    }
}
