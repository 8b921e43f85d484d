import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObfuscatedTest
{
    // Each value is stored with random keys in one of two branches, so each is tried many times
    @Test
    public void valuesComeBackAsGiven()
    {
        int ints[] = { 0, 7, -7, Integer.MAX_VALUE, Integer.MIN_VALUE };
        long longs[] = { -1, 1234567890123L, -1234567890123L, Long.MAX_VALUE, Long.MIN_VALUE };
        String strings[] = { "", "a", "abcde", "abcdef", "\uffff\u0000x" };
        for (int i = 0; i < 200; i++) {
            for (int j = 0; j < ints.length; j++)
                assertEquals(ints[j], new ObfuscatedInt(ints[j]).getValue());
            for (int j = 0; j < longs.length; j++)
                assertEquals(longs[j], new ObfuscatedLong(longs[j]).getValue());
            for (int j = 0; j < strings.length; j++)
                assertEquals(strings[j], new ObfuscatedString(strings[j]).decode());
            assertTrue(new ObfuscatedBoolean(true).getValue());
            assertFalse(new ObfuscatedBoolean(false).getValue());
        }
    }
}
