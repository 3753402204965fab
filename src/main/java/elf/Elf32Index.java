/*
 * Reads the info word of one 32-bit section header.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf32Index extends ElfIndexEntry {

    public Elf32Index(ElfReader reader, ElfHeader header, int sectionIndex) throws IOException {
        super();
        ByteBuffer word = ByteBuffer.allocate(4);
        word.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Section headers are sectionHeaderEntrySize bytes apart and info sits 28 bytes in; index
        // 2 with 40-byte entries reads sectionHeaderOffset + 108.
        long infoAddr = (header.sectionHeaderOffset + sectionIndex * header.sectionHeaderEntrySize + 28);
        this.info = reader.readWord(word, infoAddr);
    }
}
