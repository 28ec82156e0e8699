package jp.brironor;

public class Product {
    boolean enabled;
    public String label = "";
    public int points;
    int slot = -1;

    public Product(String str, int slotId, int pt) {
        this.label = str;
        this.slot = slotId;
        this.points = pt;
        this.enabled = true;
    }
}
