/*
 * Reads type, file offset, virtual address and memory size from one 64-bit program header entry,
 * using the header's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Section extends ElfSection {

    public Elf64Section(ElfReader reader, ElfHeader header, long index) throws IOException {
        super();

        ByteBuffer word = ByteBuffer.allocate(8);
        word.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Type is a 4-byte word at 0, then a 4-byte flags word pushes offset to 8; memory size is
        // at 40, after the skipped physical address and file size.
        long programHeaderAddr = (header.programHeaderOffset + index * header.programHeaderEntrySize);
        this.type = reader.readWord(word, programHeaderAddr);
        this.offset = reader.readXword(word, programHeaderAddr + 8);
        this.virtualAddress = reader.readXword(word, programHeaderAddr + 16);
        this.memorySize = reader.readXword(word, programHeaderAddr + 40);
    }
}
