/*
 * Mutable holder that the header readers fill for each dynamic entry.
 */
package elf;

/**
 * One dynamic entry: the tag (d_tag) and its value (d_val or d_ptr).
 */
public abstract class ElfEntry {
    public long tag;
    public long value;
}
