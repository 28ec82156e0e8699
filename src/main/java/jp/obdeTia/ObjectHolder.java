/*
 * Mutable holder for a single object reference.
 */
package jp.obdeTia;

public class ObjectHolder {
    public Object value;
}
