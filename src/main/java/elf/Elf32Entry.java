/*
 * Reads one 32-bit ELF dynamic entry: two 4-byte words, tag then value, with entries 8 bytes
 * apart.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Entry extends ElfEntry {

    public Elf32Entry(ElfReader reader, ElfHeader header, long addr, int entryIndex) throws IOException {
        super();
        ByteBuffer word = ByteBuffer.allocate(4);
        word.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Entry 3 of a table at 256 starts at 256 + 24 = 280.
        long entryAddr = addr + 8 * entryIndex;
        tag = reader.readWord(word, entryAddr);
        value = reader.readWord(word, entryAddr + 4);
    }
}
