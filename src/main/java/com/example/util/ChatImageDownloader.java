/*
 * Fetches an image over HTTP on a new thread, re-encodes it as a quality-100 JPEG into a local
 * file named from the URL, then decodes that file and caches the bitmap under the caller's
 * position. One shared instance holds the position-to-bitmap map. downloadImage returns at once,
 * so a caller sees the entry only after the thread finishes, and only if decoding succeeded.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ChatImageDownloader {
	/**
	 * Created on the first getInstance call; later calls return the same object and therefore the
	 * same cache.
	 */
	private static ChatImageDownloader chatImageDownloader;
	private ConcurrentHashMap<Integer, Bitmap> img_chache_list;

	private ChatImageDownloader() {
		img_chache_list = new ConcurrentHashMap<Integer, Bitmap>();
	}

	public static ChatImageDownloader getInstance() {
		if (chatImageDownloader == null) {
			chatImageDownloader = new ChatImageDownloader();
		}
		return chatImageDownloader;
	}

	public void downloadImage(final String url, final int pos,
			Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String img_name = null;
				try {
					URL myFileURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileURL
							.openConnection();
					// This bounds only the connect phase, to 6000 ms; no read timeout is set.
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap myBitmap = BitmapFactory.decodeStream(is);
					img_name = UtilStatic.getNameFromUrl(url);

					FileOutputStream stream = new FileOutputStream(
							UtilStatic.checkOrCreateFriendPortraitFile(img_name));
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream); // 将Bitmap压缩成JPG图片
					byte[] byteArray = outstream.toByteArray();
					stream.write(byteArray);
					stream.close();
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The cached bitmap is read back from the written file rather than reused from
				// myBitmap, so it matches what is on disk.
				Bitmap bitmap = BitmapFactory
						.decodeFile(UtilStatic.getFriendProtrait(img_name));
				// a failed download or decode leaves nothing to cache
				if (bitmap != null) {
					img_chache_list.put(pos, bitmap);
				}
			}
		}).start();
	}

	public ConcurrentHashMap<Integer, Bitmap> getImg_chache_list() {
		return img_chache_list;
	}

	/**
	 * Worker threads look up this field when they put, so replacing the map sends downloads still
	 * running into the new map.
	 */
	public void setImg_chache_list(
			ConcurrentHashMap<Integer, Bitmap> img_chache_list) {
		this.img_chache_list = img_chache_list;
	}
}
