package elf;

import java.io.IOException;

/**
 * The ELF file header fields the readers need, with the readers for the tables it locates.
 */
public abstract class ElfHeader {
    /** True when EI_DATA is 2 (big-endian). */
    public boolean bigEndian;
    /** e_type, for example 2 (EXEC) or 3 (DYN). */
    public int type;
    /** e_phoff. */
    public long programHeaderOffset;
    /** e_shoff. */
    public long sectionHeaderOffset;
    /** e_phentsize. */
    public int programHeaderEntrySize;
    /** e_phnum. */
    public int programHeaderCount;
    /** e_shentsize. */
    public int sectionHeaderEntrySize;
    /** e_shnum. */
    public int sectionHeaderCount;
    /** e_shstrndx. */
    public int sectionNameIndex;

    /**
     * Reads the dynamic entry at {@code index} of the table starting at {@code offset}.
     */
    public abstract ElfEntry readEntry(long offset, int index) throws IOException;

    /**
     * Reads the program header at {@code index}.
     */
    public abstract ElfSection readSection(long index) throws IOException;

    /**
     * Reads sh_info of the section header at {@code index}.
     */
    public abstract ElfIndexEntry readIndex(int index) throws IOException;
}
