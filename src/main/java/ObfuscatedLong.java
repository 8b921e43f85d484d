class ObfuscatedLong {
    
    private ObfuscatedInt low;
    private ObfuscatedInt mid;
    private ObfuscatedInt high;
    private long cached;
    
    protected ObfuscatedLong(long inLong) {
        low = new ObfuscatedInt();
        mid = new ObfuscatedInt();
        high = new ObfuscatedInt();
        setValue(inLong);
    }// ObfusLong
    
    protected synchronized long getValue() {
        return join();
    }// getValue
    
    private long setValue(long inLong) {
        split(inLong);
        cached = inLong;
        return inLong;
    }// setValue
    
    // splits the value into three parts in mixed radix 1001699 / 991121
    private void split(long l) {
	long lo = l % 1001699L;
	long medium = (l / 1001699L) % 991121L;
	long hi = l/1001699/991121;
        low.setValue( (int) lo);
        mid.setValue( (int) medium);
        high.setValue( (int) hi);
    }// split
    
    private long join() {
        long lo = low.getValue();
        long medium = mid.getValue();
        long hi = high.getValue();
        // Inverse of split: for l = 1001700, lo = 1, medium = 1 and hi = 0, giving 1*1001699 + 0 +
        // 1.
        return medium*1001699L + 
            hi*1001699L*991121L
            + lo;
    }// join
    
}// ObfuscatedLong
