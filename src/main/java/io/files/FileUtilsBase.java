/*
 * Copies a file with an optional overwrite and buffer size, and splits file names at their last
 * dot. copyTo$default fills omitted arguments from a bit mask, then delegates to copyTo. I/O
 * failures in copying surface as UncheckedIOException.
 */
package io.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileAlreadyExistsException;

/**
 * File helpers: copying and the parts of a file name.
 */
public class FileUtilsBase {

    /**
     * Default-argument stub: bit 2 of {@code mask} makes overwrite default to false, bit 4 makes
     * the buffer size default to 8192.
     */
    public static File copyTo$default(File source, File target, boolean overwrite, int bufferSize, int mask, Object marker) {
        // A non-null marker is rejected before any file is touched.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: copyTo");
        }
        // Example: mask 6 sets both bits, so overwrite becomes false and bufferSize 8192 whatever
        // was passed; mask 0 keeps both as given.
        if ((mask & 2) != 0) {
            overwrite = false;
        }
        if ((mask & 4) != 0) {
            bufferSize = 8192;
        }
        return copyTo(source, target, overwrite, bufferSize);
    }

    /**
     * Copies source to target, creating target's parent folders, and returns target. An existing
     * target is replaced only when {@code overwrite} is true. Failures are thrown as
     * UncheckedIOException.
     */
    public static File copyTo(File source, File target, boolean overwrite, int bufferSize) {
        // Checked before any stream is opened, so a refused copy leaves the existing target
        // untouched.
        if (target.exists() && !overwrite) {
            throw new UncheckedIOException(new FileAlreadyExistsException(target.getPath()));
        }
        File parent = target.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the folders can't be made, opening the output
            // stream fails and that error is thrown instead.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            // bufferSize must be at least 1; a negative value throws NegativeArraySizeException.
            byte[] buffer = new byte[bufferSize];
            int count;
            // Loops until read returns -1 at end of stream; a zero-count read writes nothing.
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }

    /**
     * The text after the last '.' of the name, or "" when it has none. "a.tar.gz" gives "gz".
     */
    public static String extension(File file) {
        // A leading dot counts: ".profile" gives "profile", and "a." gives "".
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name before its last '.', or the whole name when it has none. "a.tar.gz" gives "a.tar".
     */
    public static String nameWithoutExtension(File file) {
        // ".profile" gives "" because its only dot sits at index 0.
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
