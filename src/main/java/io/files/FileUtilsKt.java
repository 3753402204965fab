/*
 * Static facade of five file helpers. Each forwards its arguments unchanged to FileIo or
 * FileUtilsBase and returns the result.
 */
package io.files;

import java.io.File;
import java.io.IOException;

public final class FileUtilsKt extends FileUtilsBase {

    public static byte[] readBytes(File file) {
        return FileIo.readBytes(file);
    }

    /**
     * An IOException from FileIo propagates to the caller.
     */
    public static void writeBytes(File file, byte[] array) throws IOException {
        FileIo.writeBytes(file, array);
    }

    /**
     * The mask and marker are passed through untouched.
     */
    public static File copyTo$default(File source, File target, boolean overwrite, int bufferSize, int mask, Object marker) {
        return FileUtilsBase.copyTo$default(source, target, overwrite, bufferSize, mask, marker);
    }

    public static String extension(File file) {
        return FileUtilsBase.extension(file);
    }

    public static String nameWithoutExtension(File file) {
        return FileUtilsBase.nameWithoutExtension(file);
    }
}
