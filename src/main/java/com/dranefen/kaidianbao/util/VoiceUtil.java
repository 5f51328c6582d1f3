/*
 * Estimates an AMR file's duration in milliseconds by walking its frames. Starting at offset 6, it
 * reads one header byte per frame, uses bits 3 to 6 of that byte to index packedSize, skips ahead
 * by that size plus one, and counts 20 ms per frame.
 */
package com.dranefen.kaidianbao.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VoiceUtil {

	/**
	 * 获取文件的真实长度 ms
	 * 
	 * @param file
	 *            要获取的文件
	 * @return long
	 * @throws IOException
	 */
	public static long getAmrDuration(File file) throws IOException {
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0,
				0, 0, 0 };
		RandomAccessFile randomAccessFile = null;
		int frameCount = 0;// 初始帧数
		try {
			// Opening in "rw" mode needs write access and creates the file if it does not exist.
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();// 文件的长度
			int pos = 6;// 设置初始位置
			int packedPos = -1;
			// 初始数据值
			byte[] datas = new byte[1];
			// An empty or very short file skips the loop entirely, so the result is -1.
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					// A short read sets duration from the file length, and the frame time is then
					// added on top of it. If the loop instead ends because pos passes length,
					// duration stays at -1 before the frames are added.
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// The mask keeps the index in 0 to 15, always within packedSize's 16 entries.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
		} finally {
			if (randomAccessFile != null) {
				randomAccessFile.close();
			}
		}

		duration += frameCount * 20;// 帧数*20

		return duration;
	}

}
