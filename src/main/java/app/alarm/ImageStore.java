/*
 * Contract for a key-addressed file store for images: callers look up the file for a key and write
 * either a bitmap or a raw stream under that key.
 */
package app.alarm;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

public interface ImageStore {
	File getFile(String key);

	boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

	boolean saveStream(String key, InputStream inputStream, IoUtils.CopyListener outputChecker) throws IOException;
}
