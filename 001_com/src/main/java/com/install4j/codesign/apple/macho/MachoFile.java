/*
 * Loads either a fat container of several architecture slices or a single-architecture file, and
 * rewrites it after an edit. For a fat file, the constructor reads the magic and one header entry
 * per slice, copying each slice's bytes into memory; save truncates the file and lays the slices
 * out again. editFile edits a single-architecture file in place as one buffer, and runs each slice
 * of a fat file through the same edit function before save. The RandomAccessFile pointer and its
 * FileChannel share one position, and the header and payload steps rely on that.
 */
package com.install4j.codesign.apple.macho;

import com.install4j.runtime.installer.platform.macos.MachoHelper;
import com.install4j.runtime.util.BinaryUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jooq.lambda.fi.util.function.CheckedConsumer;

public class MachoFile implements Closeable {
  public static final int PAGE_SIZE = 4096;

  private RandomAccessFile file;
  private int magic;
  private FileChannel channel;
  private final List<Architecture> architectures = new ArrayList<>();

  public MachoFile(File file) throws IOException {
    this(file, true, false);
  }

  /**
   * Read-write mode keeps the file open for save and closes it if initialization fails. Read-only
   * mode closes the file before returning, so only the copied slice data stays usable and save
   * needs the read-write mode.
   */
  public MachoFile(File file, boolean openReadWrite, boolean newFile) throws IOException {
    if (openReadWrite) {
      this.file = new RandomAccessFile(file, "rw");
      try {
        initialize(newFile);
      } catch (IOException | RuntimeException | Error e) {
        close();
        throw e;
      }
    } else {
      try (RandomAccessFile rf = new RandomAccessFile(file, "r")) {
        this.file = rf;
        initialize(newFile);
      } finally {
        this.file = null;
      }
    }
  }

  private void initialize(boolean newFile) throws IOException {
    if (newFile) {
      // fat magic in native byte order
      magic = 0xCAFEBABE;
      channel = file.getChannel();
    } else {
      magic = file.readInt();

      // A file whose magic is not a fat magic is closed at once and gets no architectures;
      // editFile then handles it as a single buffer.
      if (!isFat()) {
        file.close();
      } else {
        channel = file.getChannel();
        int architectureCount = readOrderedInt();
        // Each Architecture constructor reads the next five header ints from the current pointer,
        // so entries must be created in file order.
        for (int i = 0; i < architectureCount; i++) {
          Architecture architecture = new Architecture();
          architectures.add(architecture);
        }
      }
    }
  }

  /**
   * Byte order follows the magic. If it equals 0xCAFEBABE as read, ints are used as they are;
   * otherwise each one passes through BinaryUtil.swap.
   */
  private void writeOrderedInt(int i) throws IOException {
    this.file.writeInt(isNativeOrder() ? i : BinaryUtil.swap(i));
  }

  private int readOrderedInt() throws IOException {
    int i = this.file.readInt();
    return isNativeOrder() ? i : BinaryUtil.swap(i);
  }

  @Override
  public void close() throws IOException {
    if (channel != null) {
      channel.close();
      channel = null;
    }

    if (file != null) {
      file.close();
      file = null;
    }
  }

  /**
   * Needs a MachoFile opened read-write. The 20-byte header entries are written one after another
   * right after the magic and count, while payload offsets start from PAGE_SIZE, so the headers
   * sit in the first page. The file is closed at the end.
   */
  public void save() throws IOException {
    file.seek(0);
    file.setLength(0);
    file.writeInt(magic);

    writeOrderedInt(architectures.size());
    int offset = PAGE_SIZE;
    for (Architecture architecture : architectures) {
      // Each slice starts at the running offset passed to BinaryUtil.align with 1 << align, which
      // is 4096 for align 12 and 16384 for align 14. writeTo returns the offset where the next
      // slice may start.
      offset = architecture.writeTo((int) BinaryUtil.align(offset, 1L << architecture.align));
    }

    close();
  }

  public List<Architecture> getArchitectures() {
    return architectures;
  }

  public boolean isNativeOrder() {
    return magic == 0xCAFEBABE;
  }

  public boolean isFat() {
    return MachoHelper.isFatMagic(magic);
  }

  @SuppressWarnings("WeakerAccess")
  public class Architecture {
    private final int cpuType;
    private final int cpuSubType;
    private final int align;
    private ByteBuffer data;

    /**
     * Consumes cputype, cpusubtype, offset, size and align in that order. It then seeks to the
     * slice, copies size bytes through the channel, and seeks back so the next entry is read from
     * the right place.
     */
    private Architecture() throws IOException {
      cpuType = readOrderedInt();
      cpuSubType = readOrderedInt();
      int offset = readOrderedInt();
      int size = readOrderedInt();
      align = readOrderedInt();

      long pos = file.getFilePointer();
      file.seek(offset);

      // Need a copy because channel will be closed
      data = ByteBuffer.allocate(size);
      BinaryUtil.readFully(channel, data);

      file.seek(pos);
    }

    @SuppressWarnings("unused")
    public Architecture(MachOWriter machoWriter) {
      cpuType = machoWriter.getCpuTypeCode();
      cpuSubType = machoWriter.getCpuSubtype();

      CpuArchitecture cpu = CpuArchitecture.fromCode(cpuType);
      // An align of 12 means 4096-byte alignment and 14 means 16384 bytes; only X86 and X86_64 get
      // the smaller one.
      align = cpu == CpuArchitecture.X86_64 || cpu == CpuArchitecture.X86 ? 12 : 14;
      data = machoWriter.getData();
    }

    public CpuArchitecture getCpuType() {
      return CpuArchitecture.fromCode(cpuType);
    }

    /**
     * The duplicate shares the content but has its own position, reset to 0, so readers do not
     * move the stored buffer's position.
     */
    public ByteBuffer getData() {
      return data.duplicate().position(0);
    }

    @SuppressWarnings("unused")
    public void setData(ByteBuffer data) {
      this.data = data;
    }

    /**
     * Writes this slice's 20-byte header entry at the current pointer and its payload at offset,
     * using data.limit() as the size. Seeking the file also moves the channel, which places the
     * payload. Seeking back leaves the pointer after the header entry, ready for the next slice.
     * The result is the payload end passed to BinaryUtil.align with PAGE_SIZE.
     */
    private int writeTo(int offset) throws IOException {
      writeOrderedInt(cpuType);
      writeOrderedInt(cpuSubType);
      writeOrderedInt(offset);
      writeOrderedInt(data.limit());
      writeOrderedInt(align);

      long pos = file.getFilePointer();
      file.seek(offset);
      BinaryUtil.writeFully(channel, data);
      file.seek(pos);
      return (int) BinaryUtil.align(offset + data.limit(), PAGE_SIZE);
    }

    public String toString() {
      return "Architecture{" +
          "machocputype=" + getCpuType() +
          ", cputype=" + cpuType +
          ", cpusubtype=" + cpuSubType +
          ", align=" + align +
          '}';
    }
  }

  @SuppressWarnings("unused")
  public void addArchitecture(MachOWriter machoWriter) {
    architectures.add(new Architecture(machoWriter));
  }


  private static ByteBuffer applyEdit(@NotNull ByteBuffer data,
                                      CheckedConsumer<MachOWriter> editFunc) throws Throwable {
    MachOWriter writer = new MachOWriter(data);
    editFunc.accept(writer);
    return writer.getData();
  }

  public static void editFile(File file, CheckedConsumer<MachOWriter> editFunc) throws IOException {
    // Fewer than 4 bytes cannot hold the magic, so the file is rejected before it is opened.
    if (file.length() < 4) {
      throw new MachOWriter.InvalidMachoException(file);
    }

    try {
      try (MachoFile fp = new MachoFile(file)) {
        if (!fp.isFat()) {
          // The MachoFile has already closed its own handle for a non-fat file, so a second
          // read-write handle loads the whole file into one buffer.
          try (RandomAccessFile rf = new RandomAccessFile(file, "rw");
               FileChannel channel = rf.getChannel()) {
            ByteBuffer data = ByteBuffer.allocate((int) file.length());
            BinaryUtil.readFully(channel, data);
            ByteBuffer fixed = applyEdit(data.position(0), editFunc);
            rf.seek(0);
            BinaryUtil.writeFully(channel, fixed);
            // Setting the length to the edited buffer's limit removes leftover bytes when the
            // edited image is shorter.
            rf.setLength(fixed.limit());
          }
        } else {
          List<Architecture> architectures = fp.getArchitectures();
          for (Architecture architecture : architectures) {
            // Each slice goes through the same edit function on its own, and save then rewrites
            // all slices with fresh offsets.
            architecture.setData(applyEdit(architecture.getData(), editFunc));
          }
          fp.save();
        }
      }
    } catch (IOException | RuntimeException | Error ex) {
      throw ex;
    } catch (Throwable ex) {
      throw new RuntimeException(ex);
    }
  }
}
