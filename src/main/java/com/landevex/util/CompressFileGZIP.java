/*
 * Extracts the entries of a zip archive into a target directory. A ZipInputStream over the file
 * lists the entries, while each file's bytes come from a ZipFile opened on the same path; both are
 * closed in the finally block. I/O failures are printed, not thrown.
 */
package com.landevex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class CompressFileGZIP {

	public static void main(String args[]) {

		decompressFile("G:\\t2\\test.zip", new File("G:\\t2\\"));
	}

	public static void decompressFile(String inFileName, File outDir) {
		try {
			// 要读取的zip文件
			System.out.println("Opening the compressed file.");
			ZipFile zfile = new ZipFile(inFileName);
			ZipInputStream in = null;
			try {
				// 输入流
				in = new ZipInputStream(new FileInputStream(inFileName));
				byte b[] = new byte[1200];
				System.out.println("in:" + in + zfile.getName());
				int count = 0;
				// The trailing separator keeps the prefix check exact: with outDir /out, an entry
				// resolving to /out2/a fails startsWith("/out/") and is skipped.
				String outDirPath = outDir.getCanonicalPath() + File.separator;
				for (;;) {
					ZipEntry zipEntry = in.getNextEntry();
					if (zipEntry == null) {
						break;
					}
					count++;
					System.out.println("count:" + count);
					File f = new File(outDir, zipEntry.getName());
					System.out.println("f:" + f.getAbsolutePath());
					// skip entries that would be written outside the target directory
					if (!f.getCanonicalPath().startsWith(outDirPath)) {
						in.closeEntry();
						continue;
					}

					// A folder entry is made as a folder, and a file's missing folders before it.
					if (zipEntry.isDirectory()) {
						f.mkdirs();
						in.closeEntry();
						continue;
					}
					f.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(f);
					InputStream fileIn = zfile.getInputStream(zipEntry);
					// Copies in chunks of up to 1200 bytes, the size of b, until read returns -1
					// at the end of the entry.
					for (;;) {
						int readCount = fileIn.read(b);
						if (readCount == -1) {
							break;
						}
						fos.write(b, 0, readCount);
					}
					fileIn.close();
					fos.close();
					in.closeEntry();
				}
			} catch (FileNotFoundException e) {
				// Reached when the input stream or an output file cannot be opened; a missing
				// archive already fails in the ZipFile constructor and lands in the outer catch.
				System.err.println("File not found. " + inFileName);
			} finally {
				if (in != null) {
					in.close();
				}
				zfile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
