/*
 * Mutable holder for the one section-header word that the readers fill.
 */
package elf;

/**
 * The sh_info word of one section header.
 */
public abstract class ElfIndexEntry {
    public long info;
}
