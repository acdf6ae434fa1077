/*
 * Single-method callback that supplies a File on demand.
 */
package app.alarm;

import java.io.File;

public interface FileSupplier {
    File getFile();
}
