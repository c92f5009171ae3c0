/*
 * Generates pseudo-random numbers with the MT19937 algorithm behind the java.util.Random API.
 * setSeed turns a long into a two-word key and runs init_by_array to fill the 624-word state. next
 * then hands out one word at a time: it tempers the word and returns its top bits, and whenever
 * the index mti has used up all 624 words it regenerates the whole block first. Both methods share
 * the state array and mti and are synchronized, so a refill and a read cannot interleave across
 * threads.
 */
package com.lanleria.torch.api;

import java.util.Random;

/**
 * Mersenne Twister (MT19937) as a {@link java.util.Random}: every next* method of Random draws
 * from the twister's 32-bit output through {@link #next(int)}.
 * <p/>
 * A long seed becomes the two-word key {low 32 bits, high 32 bits} of MT19937's init_by_array,
 * so the same seed gives the same sequence on the server and on the phone.
 */
public class MTRandom extends Random {

    private static final long serialVersionUID = -515082678588212038L;

    // MT19937 parameters
    private static final int N = 624;
    private static final int M = 397;
    private static final int MATRIX_A = 0x9908b0df;
    private static final int UPPER_MASK = 0x80000000;
    private static final int LOWER_MASK = 0x7fffffff;
    private static final int[] MAG01 = {0x0, MATRIX_A};

    // Random's constructors call setSeed before this class's initialisers would run, so neither
    // field has an initialiser: setSeed creates the state.
    private int[] mt;
    private int mti;

    /**
     * Seeded from the time, as {@link java.util.Random#Random()} is.
     */
    public MTRandom() {
        super();
    }

    public MTRandom(long seed) {
        super(seed);
    }

    @Override
    public synchronized void setSeed(long seed) {
        // The array is made on the first setSeed call, which comes from Random's constructor, and
        // later reseeds reuse it.
        if (mt == null) {
            mt = new int[N];
        }
        // Example: seed 0x0000000500000003L gives the key {3, 5}. The cast keeps the low 32 bits
        // as they are, sign bit included.
        initByArray(new int[]{(int) seed, (int) (seed >>> 32)});
    }

    private void initGenRand(int s) {
        mt[0] = s;
        for (mti = 1; mti < N; mti++) {
            // Int multiplication wraps modulo 2^32, which is the unsigned arithmetic MT19937 uses,
            // so no masking is needed here.
            mt[mti] = 1812433253 * (mt[mti - 1] ^ (mt[mti - 1] >>> 30)) + mti;
        }
    }

    private void initByArray(int[] key) {
        initGenRand(19650218);
        int i = 1;
        int j = 0;
        // The loop runs max(624, key length) steps. With the two-word key, each step adds key[0]
        // and key[1] in turn, each 312 times.
        for (int k = Math.max(N, key.length); k > 0; k--) {
            mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1664525)) + key[j] + j;
            i++;
            j++;
            if (i >= N) {
                // When i wraps past the end, index 0 is refilled from the last word, which keeps
                // the mixing running around the array as init_by_array defines it.
                mt[0] = mt[N - 1];
                i = 1;
            }
            if (j >= key.length) {
                j = 0;
            }
        }
        for (int k = N - 1; k > 0; k--) {
            mt[i] = (mt[i] ^ ((mt[i - 1] ^ (mt[i - 1] >>> 30)) * 1566083941)) - i;
            i++;
            if (i >= N) {
                mt[0] = mt[N - 1];
                i = 1;
            }
        }
        mt[0] = UPPER_MASK; // MSB is 1, assuring a non-zero initial array
        // Setting mti to N makes the first next call generate a full block before it reads any
        // word.
        mti = N;
    }

    @Override
    protected synchronized int next(int bits) {
        int y;
        if (mti >= N) {
            // generate N words at one time
            int kk;
            for (kk = 0; kk < N - M; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + M] ^ (y >>> 1) ^ MAG01[y & 0x1];
            }
            // Here kk + M would run past the end of the array, so kk + (M - N) reads from its
            // start instead, from words this pass has already regenerated.
            for (; kk < N - 1; kk++) {
                y = (mt[kk] & UPPER_MASK) | (mt[kk + 1] & LOWER_MASK);
                mt[kk] = mt[kk + (M - N)] ^ (y >>> 1) ^ MAG01[y & 0x1];
            }
            y = (mt[N - 1] & UPPER_MASK) | (mt[0] & LOWER_MASK);
            mt[N - 1] = mt[M - 1] ^ (y >>> 1) ^ MAG01[y & 0x1];
            mti = 0;
        }

        y = mt[mti++];
        // tempering
        y ^= (y >>> 11);
        y ^= (y << 7) & 0x9d2c5680;
        y ^= (y << 15) & 0xefc60000;
        y ^= (y >>> 18);

        // Example: bits = 8 keeps the top 8 tempered bits, a value from 0 to 255, while bits = 32
        // shifts by 0 and returns the whole word.
        return y >>> (32 - bits);
    }
}
