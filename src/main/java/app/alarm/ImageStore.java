package app.alarm;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.alarm.az;

public interface ImageStore {
	File getFile(String key);

	boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

	boolean saveStream(String key, InputStream inputStream, az.a outputChecker) throws IOException;
}
