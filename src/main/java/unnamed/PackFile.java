package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Named archive made of two MIDlet resources.
 *
 * <p>Index file (.idx): short count, then count x (UTF name, int offset, int length).
 * Data file (.pkg): the entries' bytes laid end to end; offset is from the start of the file.
 * Names carry no leading slash ("main.mid", "scene1_1", "role1.dat").
 * Missing or broken files leave the archive empty.</p>
 */
public final class PackFile {

	private final String pkgPath;

	private String[] names;

	private int[] offsets;

	private int[] lengths;

	public PackFile(String idxPath, String pkgPath) {
		this.pkgPath = pkgPath;
		this.names = new String[0];
		this.offsets = new int[0];
		this.lengths = new int[0];
		try {
			InputStream is = getClass().getResourceAsStream(idxPath);
			if (is == null) {
				return;
			}
			DataInputStream in = new DataInputStream(is);
			// The count is read as unsigned, 0 to 65535.
			int count = in.readShort() & 0xFFFF;
			String[] n = new String[count];
			int[] o = new int[count];
			int[] l = new int[count];
			for (int i = 0; i < count; i++) {
				n[i] = in.readUTF();
				o[i] = in.readInt();
				l[i] = in.readInt();
			}
			in.close();
			// The fields change only after the whole index reads, so a broken index leaves the
			// archive empty rather than partly filled.
			this.names = n;
			this.offsets = o;
			this.lengths = l;
		} catch (Exception e) {
		}
	}

	private int indexOf(String name) {
		for (int i = 0; i < names.length; i++) {
			// With duplicate names, the first entry wins.
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The entry's bytes, or null when the entry or the data file is absent. */
	public byte[] read(String name) {
		int i = indexOf(name);
		if (i < 0) {
			return null;
		}
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(pkgPath);
			if (is == null) {
				return null;
			}
			long left = offsets[i];
			while (left > 0) {
				long skipped = is.skip(left);
				// skip may return 0 before the end. Reading one byte separates the end of data
				// (-1) from a stall.
				if (skipped <= 0) {
					if (is.read() < 0) {
						return null;
					}
					skipped = 1;
				}
				left -= skipped;
			}
			byte[] data = new byte[lengths[i]];
			// A file shorter than offset plus length makes readFully throw EOFException, which
			// gives null.
			new DataInputStream(is).readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/** A stream over the entry's bytes; throws when the entry is absent. */
	public DataInputStream openEntry(String name) throws IOException {
		byte[] data = read(name);
		if (data == null) {
			throw new IOException(name);
		}
		return new DataInputStream(new ByteArrayInputStream(data));
	}
}
