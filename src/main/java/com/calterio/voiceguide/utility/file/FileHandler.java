package com.calterio.voiceguide.utility.file;

import com.calterio.base.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Whole-file reads and writes.
 */
public class FileHandler {

	public static byte[] readRawDataFromFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		return readRawDataFromFile(file);
	}

	/**
	 * The file's text, read as UTF-8.
	 */
	public static String readTextFromFile(File file) throws IOException {
		return new String(readRawDataFromFile(file), "UTF-8");
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFileOrFolderContent(File file) {
		FileUtils.deleteFileOrFolderContent(file);
	}

	public static Object readObjectFromFile(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static void writeObjectToFile(File file, Object obj) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}
}
