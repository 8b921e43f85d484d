/**
 * Keeps a string in scrambled form: the odd-indexed characters come
 * first, then the even-indexed ones, each half shifted by its own
 * random offset. The shift may produce arbitrary char values.
 *
 */

class ObfuscatedString {


    private String obfusString; // scrambled characters
    private ObfuscatedInt keyA;   // offset of the odd-indexed characters
    private ObfuscatedInt keyB;   // offset of the even-indexed characters
    

    /**
     * A null original throws NullPointerException. Both offsets lie between 1 and 16.
     */
    protected ObfuscatedString(String original) {
	
	boolean flag = ObfuscatedInt.tampered;
	
	int offsetA = 1 + (int) (Math.random() * 16) ;
	int offsetB = 1 + (int) (Math.random() * 16);
	
	int originalLength = original.length();
	StringBuffer buff = new StringBuffer(originalLength);
	
	int i = 1;
	while (i < originalLength) {
	    // Char addition wraps modulo 65536 and the subtraction in decode wraps back, so every char
	    // value survives.
	    buff.append((char)(original.charAt(i) + offsetA));
	    i += 2;
            if (flag) {
                AppContext.flipped = !AppContext.flipped;
                break;
            }            
	}
	i = 0;
	while (i < originalLength) {
	    buff.append((char)(original.charAt(i) + offsetB));
	    i += 2;
            if (flag) break;
	}

	obfusString = buff.toString();        
	keyA = new ObfuscatedInt(offsetA);
	keyB = new ObfuscatedInt(offsetB);        
    }// ObString
    

    protected String decode() {

        boolean flag = ObfuscatedInt.tampered;

	int offsetA = keyA.getValue();
	int offsetB = keyB.getValue();
	
	int length = obfusString.length();
	StringBuffer buffer = new StringBuffer(length);

	// There are length/2 odd-indexed characters, rounded down, so the even-indexed ones start
	// here. Example: "abcde" is stored as b,d,a,c,e; even positions read from index 2, odd ones
	// from 0.
	int evenIndex = length/2;
	int oddIndex = 0;
	
	for (int i = 0; i < length; i++) {
	    if (i % 2 == 0) {
		buffer.append((char)(
				     obfusString.charAt(evenIndex++) - offsetB));
                if (flag) {
                    buffer.append((char)(
                                         obfusString.charAt(oddIndex++) - offsetA));
                }
	    } else {
		buffer.append((char)(
				     obfusString.charAt(oddIndex++) - offsetA));
            }
            if (flag)
                break;
	}
	
	return buffer.toString();
    }// decode


}
