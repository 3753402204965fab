/*
 * Checks that ElfReader turns the ELF header of a file into an ElfHeader of the right class and
 * byte order. It also checks that the header then reads program header entries (readSection),
 * section header entries (readIndex) and dynamic entries (readEntry) from the same file. All of
 * those calls happen inside the try-with-resources block, before the reader is closed. The inputs
 * are a 64-bit little-endian system binary, a hand-built 32-bit big-endian image in a temporary
 * file, and short files with bad identification bytes.
 */
package elf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElfReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What readelf shows for Debian 12's /bin/ls on both x86-64 and Arm64. */
    @Test
    public void readsLittleEndian64BitFile() throws IOException {
        // The expected values hold only when the host's /bin/ls is a 64-bit little-endian ELF of
        // type 3 (ET_DYN).
        File ls = new File("/bin/ls");
        try (ElfReader reader = new ElfReader(ls)) {
            ElfHeader h = reader.readHeader();
            assertTrue(h instanceof Elf64Header && !h.bigEndian);
            // 64 is both the ELF64 header size, where the program headers start, and the ELF64
            // section header entry size; 56 is the ELF64 program header entry size.
            assertArrayEquals(new long[] {3, 64, 56, 64}, new long[] {h.type, h.programHeaderOffset,
                    h.programHeaderEntrySize, h.sectionHeaderEntrySize});
            // The section headers end the file, .shstrtab last.
            assertEquals(ls.length(), h.sectionHeaderOffset + 64L * h.sectionHeaderCount);
            // The section-name table is the last section, and readIndex reads that section header,
            // whose sh_info is 0.
            assertEquals(h.sectionHeaderCount - 1, h.sectionNameIndex);
            assertEquals(0, h.readIndex(h.sectionNameIndex).info);
            // Program header 0 is PT_PHDR (type 6), which covers the program header table itself,
            // so its offset and address are 64 and its size is 56 times the entry count.
            ElfSection s = h.readSection(0);
            assertArrayEquals(new long[] {6, 64, 64, 56L * h.programHeaderCount},
                    new long[] {s.type, s.offset, s.virtualAddress, s.memorySize});
            // Walks the program headers until PT_DYNAMIC (type 2), whose offset is where the
            // dynamic entries start; the first pass reads entry 0 again.
            for (int i = 0; s.type != 2; i++) {
                s = h.readSection(i);
            }
            // libselinux and libc: the first two dynamic entries are DT_NEEDED.
            assertEquals(1, h.readEntry(s.offset, 0).tag);
            assertEquals(1, h.readEntry(s.offset, 1).tag);
        }
    }

    @Test
    public void readsBigEndian32BitFile() throws IOException {
        // 212 bytes: the 52-byte ELF32 header, two 32-byte program headers at 52, two 40-byte
        // section headers at 116 (52 + 64), and two 8-byte dynamic entries at 196 (116 + 80).
        ByteBuffer b = ByteBuffer.allocate(212);
        // The magic, then class 1 (32-bit) at byte 4 and data 2 (big-endian) at byte 5; ByteBuffer
        // writes big-endian by default, as the file claims. ELF32 field offsets: e_type 16,
        // e_phoff 28, e_shoff 32, e_phentsize 42, e_phnum 44, e_shentsize 46, e_shnum 48,
        // e_shstrndx 50. Program header 1 starts at 84, with p_offset at +4, p_vaddr at +8 and
        // p_memsz at +20 (104). Section header 1's sh_info is at 156 + 28 = 184. Dynamic entry 1
        // is at 196 + 8 = 204.
        b.putInt(0, 0x7F454C46).put(4, (byte) 1).put(5, (byte) 2).putShort(16, (short) 0xFE00)
                .putInt(28, 52).putInt(32, 116).putShort(42, (short) 32).putShort(44, (short) 2)
                .putShort(46, (short) 40).putShort(48, (short) 2).putShort(50, (short) 1)
                // Program header 1, section header 1's sh_info, dynamic entry 1.
                .putInt(84, 2).putInt(88, 196).putInt(92, 0x80001000).putInt(104, 16)
                .putInt(184, 0x90000000).putInt(204, 1).putInt(208, 0xDEADBEEF);
        File file = tmp.newFile();
        Files.write(file.toPath(), b.array());
        try (ElfReader reader = new ElfReader(file)) {
            ElfHeader h = reader.readHeader();
            assertTrue(h instanceof Elf32Header && h.bigEndian);
            assertArrayEquals(new long[] {0xFE00, 52, 116, 32, 2, 40, 2, 1}, new long[] {h.type,
                    h.programHeaderOffset, h.sectionHeaderOffset, h.programHeaderEntrySize,
                    h.programHeaderCount, h.sectionHeaderEntrySize, h.sectionHeaderCount,
                    h.sectionNameIndex});
            ElfSection s = h.readSection(1);
            // 0x80001000, 0x90000000 and 0xDEADBEEF have the top bit set, so the long expectations
            // check that 32-bit fields are read unsigned, not sign-extended.
            assertArrayEquals(new long[] {2, 196, 0x80001000L, 16},
                    new long[] {s.type, s.offset, s.virtualAddress, s.memorySize});
            assertEquals(0x90000000L, h.readIndex(1).info);
            // Entry 1 of 8 bytes after offset 196 is read at 204.
            ElfEntry e = h.readEntry(s.offset, 1);
            assertArrayEquals(new long[] {1, 0xDEADBEEFL}, new long[] {e.tag, e.value});
        }
    }

    /** Each file is as long as an ELF32 header, short of an ELF64 one. */
    @Test
    public void rejectsBadIdentAndShortFile() {
        // A wrong fourth magic byte, class 3 (neither 1 nor 2) and data encoding 0 each throw
        // IOException. Class 2 asks for a 64-byte header, which the 52-byte file cannot supply, so
        // the read ends in EOFException.
        assertThrows(IOException.class, () -> header(0x7F, 'E', 'L', 'X', 1, 1));
        assertThrows(IOException.class, () -> header(0x7F, 'E', 'L', 'F', 3, 1));
        assertThrows(IOException.class, () -> header(0x7F, 'E', 'L', 'F', 1, 0));
        assertThrows(EOFException.class, () -> header(0x7F, 'E', 'L', 'F', 2, 1));
    }

    /**
     * Writes a 52-byte file, the size of an ELF32 header, that starts with the given
     * identification bytes and is zero elsewhere, then reads its header.
     */
    private ElfHeader header(int... ident) throws IOException {
        byte[] bytes = new byte[52];
        for (int i = 0; i < ident.length; i++) {
            bytes[i] = (byte) ident[i];
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        try (ElfReader reader = new ElfReader(file)) {
            return reader.readHeader();
        }
    }
}
