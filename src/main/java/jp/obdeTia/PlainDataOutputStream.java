/*
 * A DataOutputStream subclass that adds nothing to its parent's behaviour.
 */
package jp.obdeTia;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class PlainDataOutputStream extends DataOutputStream {
    public PlainDataOutputStream(OutputStream outputStream) {
        super(outputStream);
    }
}
