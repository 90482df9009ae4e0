/*
 * Loads files from disk into MediaItem objects holding the raw bytes and the file name, capped at
 * 1048576 bytes. The folder-and-name and full-path overloads only build a File and pass it to the
 * File version. getMediasFromFolder calls that version for each regular file directly inside a
 * directory and keeps only the non-null results.
 */
package com.norsarex.common.util;

import com.norsarex.common.entity.MediaItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaUtil {
	/**
	 * 多媒体消息文件大小规定1M(1048576)
	 */
	private static final int MAX_ACCEPT_FILE_LENGTH = 1048576;

	/**
	 * 读取指定文件夹下指定文件名的多媒体文件数据
	 * 
	 * @param folder
	 *            文件夹
	 * @param fileName
	 *            文件名称
	 * @return MediaItem 多媒体对象
	 * @throws IOException
	 */
	public static MediaItem getMediaFromFile(String folder, String fileName)
			throws IOException {
		File file = new File(folder, fileName);
		return getMediaFromFile(file);
	}

	/**
	 * 读取指定路径的多媒体文件数据
	 * @param fullFileName 文件路径名
	 * @return MediaItem 多媒体对象
	 * @throws IOException
	 */
	public static MediaItem getMediaFromFile(String fullFileName) throws IOException {
		File file = new File(fullFileName);
		return getMediaFromFile(file);
	}
	/**
	 * 取得多媒体文件，超过大小限制时返回null
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static MediaItem getMediaFromFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			// The size comes from available(). A 1048577-byte file returns null instead of
			// throwing, while a 1048576-byte file is accepted.
			int fileLen = fis.available();
			if (fileLen > MAX_ACCEPT_FILE_LENGTH) {
				return null;
			}
			byte[] data = new byte[fileLen];
			fis.read(data);

			MediaItem media = new MediaItem();
			media.setData(data);
			// Only the bare file name is stored as meta, not the folder path.
			media.setMeta(file.getName());
			return media;
		} finally {
			// The finally block closes the stream on both the oversize null return and the normal
			// path.
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * 读取指定文件夹下所有多媒体文件
	 * 
	 * @param path
	 *            指定文件夹
	 * @return List<MediaItem> 多媒体文件数据列表
	 * @throws IOException
	 */
	public static List<MediaItem> getMediasFromFolder(String path)
			throws IOException {
		File folder = new File(path);
		// A missing path throws FileNotFoundException, while an existing non-directory throws a
		// plain IOException.
		if (!folder.exists()) {
			throw new FileNotFoundException(path);
		}
		if (!folder.isDirectory()) {
			throw new IOException(path + " : is not a folder?!");
		} else {
			List<MediaItem> medias = new ArrayList<MediaItem>();
			// Only direct children are read; subfolders are skipped rather than descended into,
			// and the list follows the order listFiles returns.
			for (File file : folder.listFiles()) {
				if (file.isFile()) {
					MediaItem media = getMediaFromFile(file);
					// Oversize files are dropped silently, but an IOException from any single file
					// ends the whole call.
					if (media != null) {
						medias.add(media);
					}
				}
			}
			return medias;
		}
	}
}
