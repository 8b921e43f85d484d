/**
 * Distortion of an integer, taken as an abstract data type.
 *
 */


public class ObfuscatedInt {

    private long key;       /* encoded value                              */
    private int current;    /* last value stored                          */
    private long offset;    /* random offset                              */
    private long multiplier;/* random multiplier                          */
    /**
     * Shared by every instance; when set, storeValue skips its early return and ends in the
     * negative-offset form, and other classes read it to cut loops short.
     */
    public static boolean tampered = false; 
    

    public ObfuscatedInt() {
        setFromString("0");
    }
    
    public ObfuscatedInt(String text) {
	setFromString(text);
    }

    public ObfuscatedInt(int inInt) {
        setValue(inInt);
    }

    public int setFromString(String text) {
        return setValue(Integer.parseInt(text));
    }
    
    public synchronized int setValue(int i) {
        storeValue(i);
        current = i;
        return i;
    }// setValue(int)
    
    public synchronized int increment() {
        // Reads the decoded value rather than current, so the arithmetic depends only on key,
        // offset and multiplier.
        return setValue(decodeValue() + 1);
    }
    
    public synchronized int decrement() {
        return setValue(decodeValue() - 1);
    }
    
    public synchronized int add(int operand) {
        return setValue(decodeValue() + operand);
    }// add(int)
    
    public synchronized int getValue() { 
	return decodeValue();
    }
    
    // stores the value with a positive or a negative offset, chosen at random
    private void storeValue(int i) {
	if (Math.random() < 0.5) {
	    offset = scramble(7633581095223769L);
	    multiplier = randomFactor();
	    // Positive-offset form: i = 5 with multiplier 4 gives key = offset - 20, which stays
	    // positive, so decodeValue takes (offset - key)/4 = 5.
	    key = offset - i * multiplier;
            if (!tampered) return;
        }
	offset = scramble(-677215394053671L);
	multiplier = randomFactor();
	// Negative-offset form: key = offset + 5*4 stays negative, so decodeValue takes (key -
	// offset)/4 = 5.
	key = offset + i * multiplier;
    }// storeValue


    private int decodeValue() {        
        if (key > 0)
	    return (int) ((offset - key) /multiplier);
	else return (int) ((key - offset) /multiplier);
    }// decodeValue


    private long scramble(long l) {
        boolean isNegative = (l < 0);
        if (isNegative)
            l = -l;
        // Scales the magnitude by a random factor in [0.9, 1.1), rounds it and restores the sign,
        // so each store gets a fresh offset.
        l = (long) ( l * (0.9 + Math.random() * .2) + .5);
        if (isNegative)
            l = -l;
        return l;
    }// scramble

    private long randomFactor() {
        // Gives an integer multiplier from 3 to 17.
        return (long) (3 + Math.random() * 15);
    }// randomfactor


}// obfuscatedint
