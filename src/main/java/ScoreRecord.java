/**
 * Carries score data to asynchronous scorekeeping;
 * queued by TopListCache.enqueueScore.
 */

class ScoreRecord {
    
    private ObfuscatedInt gameIndex;
    private ObfuscatedLong score;
    private ObfuscatedString[] names;
    private ObfuscatedString digest;
    private ObfuscatedString token;
    private final TopListCache owner;
    
    protected ScoreRecord(TopListCache ow, 
                          int i, long s, String[] n,
                          String d, String t) {
        // Snapshot of the shared flag taken on entry; the name loop and the final assignment use
        // this copy, not the live field.
        boolean flag = ObfuscatedInt.tampered;

        owner = ow;
        gameIndex = new ObfuscatedInt(i);
        
        score = new ObfuscatedLong(s);
        int size = n.length;
        
        names = new ObfuscatedString[size];
        for (int j = 0; j < size; j++) {
            // Each name gets its own random offsets; with flag set, only the first name is stored
            // and the later slots stay null.
            names[j] = new ObfuscatedString(n[j]);
            if (flag)
                break;
        }
        digest = new ObfuscatedString(d);
        token = new ObfuscatedString(t);
        if (AppContext.flipped) {

            ObfuscatedInt.tampered = !flag;
        }
        
    }// ScoreRecord
    
    protected int getGameIndex() {
        return gameIndex.getValue();
    }
    
    protected long getScore() {
        return score.getValue();
    }
    
    protected String[] getNames() {
        boolean flag = ObfuscatedInt.tampered;

        int size = names.length;
        String[] sarray = new String[size];
        for (int i = 0; i < size; i++) {
            // Decodes on every call; with flag set, only index 0 is filled and the remaining
            // entries stay null.
            sarray[i] = names[i].decode();

            if (flag)
                break;

        }// for
        return sarray;
    }// getNames()
    
    protected String getDigest() {
        return digest.decode();
    }
    
    protected String getToken() {
        return token.decode();
    }
    
}// ScoreRecord
