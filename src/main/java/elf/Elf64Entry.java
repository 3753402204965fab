/*
 * Reads one 64-bit ELF dynamic entry: two 8-byte values, tag then value, 16 bytes per entry.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Entry extends ElfEntry {

    public Elf64Entry(ElfReader reader, ElfHeader header, long addr, int entryIndex) throws IOException {
        super();
        ByteBuffer word = ByteBuffer.allocate(8);
        word.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // Entry 3 of a table at 256 starts at 256 + 48 = 304.
        long entryAddr = addr + 16 * entryIndex;
        tag = reader.readXword(word, entryAddr);
        value = reader.readXword(word, entryAddr + 8);
    }
}
