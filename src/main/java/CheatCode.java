/**
 * Matches key codes against a fixed digit string one key at a time: a correct digit advances
 * position, any other key except -1 restarts from the first digit, and finishing the whole string
 * latches matched.
 */
public class CheatCode {
    String sequence = "124842637";
    int position = 0;
    boolean matched = false;

    public void reset() {
        this.position = 0;
    }

    public boolean feed(int keyCode) {
        if (keyCode == -1) {
            return false;
        }
        if (this.sequence.charAt(this.position) - '0' == keyCode) {
            ++this.position;
            if (this.position >= this.sequence.length()) {
                this.reset();
                this.matched = true;
                return true;
            }
        } else {
            this.reset();
        }
        return false;
    }

    public boolean isMatched() {
        return this.matched;
    }
}
