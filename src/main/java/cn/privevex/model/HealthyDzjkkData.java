/*
 * Holds a single barcode string, null until setBarcode is called.
 */
package cn.privevex.model;

public class HealthyDzjkkData {

    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
