package unnamed;

// one text: its bytes, ending in 0
public final class Animation {
    public byte[] codes;

    public Animation(byte[] codes) {
        this.codes = codes;
    }

    // the count of bytes, the closing 0 included
    public int length() {
        return codes.length;
    }

    public String toString() {
        return new String(codes, 0, codes.length - 1);
    }
}
