/*
 * Writes the decoded Base64 bytes to path, overwriting any file there; a write error is only
 * logged.
 */
package com.minetix.client.utils;

import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public class Base64Utils {

	public static void decoderBase64File(String base64, String path) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(Base64.decode(base64, Base64.DEFAULT));
		} catch (IOException e) {
			LogUtils.i("写入失败：" + e);
		}
	}
}
