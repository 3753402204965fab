/*
 * Opens an ELF file for positional reads. readHeader checks the magic and chooses a 32- or 64-bit
 * header. That header then calls readHalf, readWord and readXword with its own buffer. Every read
 * goes through read, which fills the buffer from an absolute offset and leaves the channel
 * position alone. Byte order comes from the caller's buffer, not from this class. close releases
 * the file and must follow the last read.
 */
package elf;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads the header of an ELF file and unsigned fields at given offsets of it.
 */
public class ElfReader implements Closeable {
    /** "\177ELF" read as a big-endian word. */
    private static final int MAGIC = 0x7F454C46;

    /**
     * Used only through reads at absolute positions, so its own position never moves.
     */
    private final FileChannel channel;

    public ElfReader(File file) throws IOException {
        this.channel = FileChannel.open(file.toPath());
    }

    /**
     * Reads e_ident: EI_CLASS 1 gives an Elf32Header and 2 an Elf64Header; EI_DATA 1 is
     * little-endian and 2 big-endian.
     */
    public ElfHeader readHeader() throws IOException {
        // The default order of a ByteBuffer is big-endian, which matches how MAGIC is written.
        ByteBuffer ident = ByteBuffer.allocate(6);
        // Six bytes cover the four magic bytes plus EI_CLASS and EI_DATA; a file shorter than that
        // throws EOFException.
        read(ident, 0, 6);
        if (ident.getInt() != MAGIC) {
            throw new IOException("Not an ELF file");
        }
        // Example: a 64-bit little-endian file gives elfClass 2 and data 1, producing an
        // Elf64Header with bigEndian false.
        int elfClass = ident.get();
        int data = ident.get();
        // The data encoding is checked before the class, so a file bad in both reports the
        // encoding.
        if (data != 1 && data != 2) {
            throw new IOException("Unknown ELF data encoding " + data);
        }
        if (elfClass == 1) {
            return new Elf32Header(data == 2, this);
        } else if (elfClass == 2) {
            return new Elf64Header(data == 2, this);
        }
        throw new IOException("Unknown ELF class " + elfClass);
    }

    /**
     * Reads an unsigned 2-byte value at {@code offset} in the buffer's byte order.
     */
    public int readHalf(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 2);
        // The mask removes sign extension: bytes FF FF give 65535 instead of -1.
        return buffer.getShort() & 0xFFFF;
    }

    /**
     * Reads an unsigned 4-byte value at {@code offset} in the buffer's byte order.
     */
    public long readWord(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        // Example: bytes FF FF FF FF give 4294967295 instead of -1.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    /**
     * Reads an 8-byte value at {@code offset} in the buffer's byte order.
     */
    public long readXword(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        // Returned signed, so values at or above 2^63 come back negative.
        return buffer.getLong();
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }

    /**
     * Fills the first {@code length} bytes of the buffer from the file at {@code offset} and leaves
     * them ready to read.
     */
    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        // limit caps the fill at length bytes whatever the buffer's capacity. A buffer with less
        // capacity than length makes limit throw IllegalArgumentException.
        buffer.clear();
        buffer.limit(length);
        while (buffer.hasRemaining()) {
            // Short reads repeat, with offset plus position marking where the next chunk goes; a
            // return of -1 means the file ended first.
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new EOFException("ELF file ends before offset " + (offset + length));
            }
        }
        // flip moves position to 0 and limit to the bytes filled, so the following get reads from
        // the start.
        buffer.flip();
    }
}
