/*
 * Parses the fixed fields of a 64-bit ELF file header at their standard byte offsets, in the
 * file's byte order. It then acts as the factory for the matching 64-bit entry, program header and
 * section index readers, which reuse this header's offsets, entry sizes and endianness.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends ElfHeader {
    private final ElfReader reader;

    public Elf64Header(boolean bigEndian, ElfReader reader) throws IOException {
        super();
        this.bigEndian = bigEndian;
        this.reader = reader;

        ByteBuffer word = ByteBuffer.allocate(8);
        word.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        this.type = reader.readHalf(word, 16);
        // Offsets widen to 8 bytes here, moving the later halfwords from bytes 42 to 50 in the
        // 32-bit header to bytes 54 to 62.
        this.programHeaderOffset = reader.readXword(word, 32);
        this.sectionHeaderOffset = reader.readXword(word, 40);
        this.programHeaderEntrySize = reader.readHalf(word, 54);
        this.programHeaderCount = reader.readHalf(word, 56);
        this.sectionHeaderEntrySize = reader.readHalf(word, 58);
        this.sectionHeaderCount = reader.readHalf(word, 60);
        this.sectionNameIndex = reader.readHalf(word, 62);
    }

    @Override
    public ElfEntry readEntry(long offset, int index) throws IOException {
        return new Elf64Entry(reader, this, offset, index);
    }

    @Override
    public ElfSection readSection(long index) throws IOException {
        return new Elf64Section(reader, this, index);
    }

    @Override
    public ElfIndexEntry readIndex(int index) throws IOException {
        return new Elf64Index(reader, this, index);
    }
}
