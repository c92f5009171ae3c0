/*
 * Checks that MTRandom seeded with a long gives the reference MT19937 sequence. Any change to how
 * the seed is split into key words, or to the generator itself, shows up as a mismatch in the
 * first three outputs.
 */
package com.lanleria.torch.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MTRandomTest {

    /**
     * MT19937's init_by_array with the key {0x87654321, 0x12345678}: the first outputs of the
     * reference generator (CPython's random.seed(0x1234567887654321); getrandbits(32)).
     */
    @Test
    public void longSeedGivesReferenceMt19937Output() {
        // The long is split into two 32-bit key words, low half first, which gives the key named
        // in the javadoc.
        MTRandom random = new MTRandom(0x1234567887654321L);

        // Reference outputs are unsigned. Values above Integer.MAX_VALUE are cast to int, so
        // 3796149395 is compared as its two's-complement negative.
        assertEquals((int) 3796149395L, random.nextInt());
        assertEquals((int) 3113786856L, random.nextInt());
        assertEquals(742957149, random.nextInt());
    }
}
