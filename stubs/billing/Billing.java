package billing;

// Stand-in for the phone operator's purchase service, which cannot be had here.
// It takes a purchase request and answers unpaid: nothing in the game is unlocked by it.
public class Billing {
    public int requests;

    public void write(int productKey) {
        requests++;
    }

    public boolean isPaid() {
        return false;
    }
}
