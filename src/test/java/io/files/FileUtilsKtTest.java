/*
 * Exercises the FileUtilsKt helpers from Java: writing and reading whole files, copying through
 * copyTo$default, and splitting a name at its last dot. Reading a missing file and copying onto an
 * existing target without overwrite are expected to fail with UncheckedIOException, not a checked
 * IOException.
 */
package io.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsKtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesReadsAndCopies() throws IOException {
        File source = tmp.newFile();
        FileUtilsKt.writeBytes(source, new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtilsKt.readBytes(source));
        // The folders x/y do not exist yet, so the copy must create them; it returns the same
        // target object.
        File target = new File(tmp.getRoot(), "x/y/b.txt");
        // Mask 0 applies no default, so overwrite false and the 8192 buffer are used as passed.
        assertSame(target, FileUtilsKt.copyTo$default(source, target, false, 8192, 0, null));
        assertArrayEquals(new byte[] {1, 2, 3}, FileUtilsKt.readBytes(target));
        assertThrows(UncheckedIOException.class, () -> FileUtilsKt.readBytes(new File(tmp.getRoot(), "no")));
    }

    @Test
    public void copyAppliesMaskDefaults() throws IOException {
        File source = tmp.newFile();
        File target = tmp.newFile();
        FileUtilsKt.writeBytes(source, new byte[] {9});
        // Bit 2: overwrite false. Bit 4: buffer 8192.
        assertThrows(UncheckedIOException.class,
                () -> FileUtilsKt.copyTo$default(source, target, true, 8192, 2, null));
        // Mask 4 replaces the -1 buffer size with the default; overwrite is true, so copying onto
        // the existing target now succeeds, while mask 2 above forced overwrite to false and made
        // it throw.
        FileUtilsKt.copyTo$default(source, target, true, -1, 4, null);
        assertArrayEquals(new byte[] {9}, FileUtilsKt.readBytes(target));
        // Any non-null last argument is rejected with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                () -> FileUtilsKt.copyTo$default(source, target, true, 8192, 0, new Object()));
    }

    @Test
    public void splitsNameAtLastDot() {
        // The dot in the folder d.x is ignored: only the name a.tar.gz is split, at its last dot.
        File file = new File("d.x/a.tar.gz");
        assertEquals("gz", FileUtilsKt.extension(file));
        assertEquals("a.tar", FileUtilsKt.nameWithoutExtension(file));
        // A name without a dot gives an empty extension and the whole name as base.
        file = new File("d.x/readme");
        assertEquals("", FileUtilsKt.extension(file));
        assertEquals("readme", FileUtilsKt.nameWithoutExtension(file));
    }
}
