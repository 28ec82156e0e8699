/*
 * This holds a product's label, slot and points; the constructor sets all three and marks the
 * product enabled.
 */
package jp.brironor;

public class Product {
    boolean enabled;
    public String label = "";
    public int points;
    int slot = -1;

    public Product(String label, int slot, int points) {
        this.label = label;
        this.slot = slot;
        this.points = points;
        this.enabled = true;
    }
}
