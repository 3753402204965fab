/*
 * Parses the fixed fields of a 32-bit ELF file header at their standard byte offsets, in the
 * file's byte order. It then acts as the factory for the matching 32-bit entry, program header and
 * section index readers, which reuse this header's offsets, entry sizes and endianness.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Header extends ElfHeader {
    private final ElfReader reader;

    public Elf32Header(boolean bigEndian, ElfReader reader) throws IOException {
        super();
        this.bigEndian = bigEndian;
        this.reader = reader;

        ByteBuffer word = ByteBuffer.allocate(4);
        word.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        this.type = reader.readHalf(word, 16);
        // Offsets and addresses are 4 bytes wide in the 32-bit layout, so the halfword fields
        // after them sit earlier than in Elf64Header.
        this.programHeaderOffset = reader.readWord(word, 28);
        this.sectionHeaderOffset = reader.readWord(word, 32);
        this.programHeaderEntrySize = reader.readHalf(word, 42);
        this.programHeaderCount = reader.readHalf(word, 44);
        this.sectionHeaderEntrySize = reader.readHalf(word, 46);
        this.sectionHeaderCount = reader.readHalf(word, 48);
        this.sectionNameIndex = reader.readHalf(word, 50);
    }

    @Override
    public ElfEntry readEntry(long offset, int index) throws IOException {
        return new Elf32Entry(reader, this, offset, index);
    }

    @Override
    public ElfSection readSection(long index) throws IOException {
        return new Elf32Section(reader, this, index);
    }

    @Override
    public ElfIndexEntry readIndex(int index) throws IOException {
        return new Elf32Index(reader, this, index);
    }
}
