/*
 * Reads the 4-byte info field of one 64-bit section header.
 */
package elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Index extends ElfIndexEntry {

    public Elf64Index(ElfReader reader, ElfHeader header, int sectionIndex) throws IOException {
        super();
        ByteBuffer word = ByteBuffer.allocate(8);
        word.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Info follows the 8-byte flags, address, offset and size fields, at byte 44; index 2 with
        // 64-byte entries reads sectionHeaderOffset + 172.
        long infoAddr = (header.sectionHeaderOffset + sectionIndex * header.sectionHeaderEntrySize + 44);
        this.info = reader.readWord(word, infoAddr);
    }
}
