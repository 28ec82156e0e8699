/*
 * A DataInputStream with a public checksumFailed flag that starts false and is left for callers to
 * set.
 */
package jp.obdeTia;

import java.io.DataInputStream;
import java.io.InputStream;

public class FlaggedDataInputStream extends DataInputStream {
    public boolean checksumFailed = false;

    public FlaggedDataInputStream(InputStream inputStream) {
        super(inputStream);
    }
}
