/**
 * Holds a boolean as a random integer whose parity carries the bit, re-randomized on each set;
 * getValue reads only that integer.
 */
public class ObfuscatedBoolean {

    private int encodedValue;
    private boolean value;

    public ObfuscatedBoolean() {
        this(false);
    }

    public ObfuscatedBoolean(boolean inBool) {
        setValue(inBool);
    }

    public synchronized boolean setValue(boolean inBool) {
        encode(inBool);
        value = inBool;
        return inBool;
    }

    public synchronized boolean getValue() {
        return decode();
    }// getvalue

    // true is stored as an even number, false as an odd one
    private void encode(boolean inBool) {
        encodedValue = 2 * (int) (Math.random() * 164389334) + (inBool ? 0 : 1);
        if (Math.random() < 0.5)
            encodedValue = -encodedValue - 1;
    }// encode

    /**
     * Undoes the optional -x-1 step before testing parity: 10 stored as -11 gives -(-11)-1 = 10,
     * even, so true.
     */
    private boolean decode() {
        if (encodedValue >= 0)
            return encodedValue % 2 == 0;
        else
            return (-encodedValue - 1) % 2 == 0;
    }// decode

}
