/*
 * Reads type, file offset, virtual address and memory size from one 32-bit program header entry,
 * using the header's byte order.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Section extends ElfSection {

    public Elf32Section(ElfReader reader, ElfHeader header, long index) throws IOException {
        super();

        ByteBuffer word = ByteBuffer.allocate(4);
        word.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Entries are programHeaderEntrySize bytes apart; memory size is at byte 20, after the
        // physical address and file size words, which are skipped.
        long programHeaderAddr = (header.programHeaderOffset + index * header.programHeaderEntrySize);
        this.type = reader.readWord(word, programHeaderAddr);
        this.offset = reader.readWord(word, programHeaderAddr + 4);
        this.virtualAddress = reader.readWord(word, programHeaderAddr + 8);
        this.memorySize = reader.readWord(word, programHeaderAddr + 20);
    }
}
