package cn.bertsir.zbar.Qr;

/**
 * Stand-in for the zbar Symbol: one decoded barcode's text.
 */
public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
