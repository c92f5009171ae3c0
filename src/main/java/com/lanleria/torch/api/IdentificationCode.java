/*
 * Represents a five-character code (consonant, vowel, consonant, digit, digit) packed into a long:
 * each character's index in its alphabet fills a fixed-width bit field, with the first character
 * in the highest bits. generate picks random characters and packs them through from(String), and
 * toString unpacks them again.
 */
package com.lanleria.torch.api;

import java.util.Arrays;
import java.util.List;

public class IdentificationCode {

	// Identification code is made up of strings of the following format:
	// [BCDFGHJKLMNPQRSTVWXYZ] [AEIOU] [BCDFGHJKLMNPQRSTVWXYZ] [0-9] [0-9]
	public static final String correctFormat = "[BCDFGHJKLMNPQRSTVWXYZ][AEIOU][BCDFGHJKLMNPQRSTVWXYZ][0-9]{2}";

	// Mersenne Twister random generator
	private static final MTRandom random = new MTRandom();

	private static final List<String> alpha = Arrays.asList("BCDFGHJKLMNPQRSTVWXYZ".split("(?!^)"));

	private static final List<String> vowels = Arrays.asList("AEIOU".split("(?!^)"));

	private static final List<String> digits = Arrays.asList("0123456789".split("(?!^)"));

	private static final List[] characters = new List[] {
		alpha,
		vowels,
		alpha,
		digits,
		digits
	};

	// Work out the max size to calculate bit shifts
	private static final int bits = calculateMaxBitSize();

	private final long value;

	private IdentificationCode(long value) {
		this.value = value;
	}

    /**
     * Finds the bit width for the longest alphabet: for 21 consonants l shifts to 10, 5, 2, 1, 0,
     * giving 5 bits, while vowels need 3 and digits 4, so bits is 5 and a code uses 25 bits.
     * characters is declared above bits, so the lists already exist when this runs.
     */
    private static int calculateMaxBitSize() {
        int max = 0;
        for(List entry: characters) {
            int i = 1;
            int l = entry.size();

            while ((l >>= 1) > 0) {
                i++;
            }

            if (max < i) {
                max = i;
            }
        }
        return max;
    }

	private static int getRandomInt(int max) {
		return Math.round(random.nextFloat() * max);
	}

	public static IdentificationCode generate() {
		StringBuilder builder = new StringBuilder(characters.length);

		for (List entry: characters) {
			int random = Math.round(getRandomInt(entry.size() - 1));
			builder.append(entry.get(random));
		}

		return from(builder.toString());
	}

	/**
	 * Returns the code only if every field indexes inside its alphabet, which toString checks;
	 * otherwise returns null.
	 */
	public static IdentificationCode from(long value) {
		IdentificationCode code = new IdentificationCode(value);

		return code.toString() == null ? null : code;
	}

	@SuppressWarnings("unchecked")
	public static IdentificationCode from(String value) {
		if (value != null) {
			// Splits into single characters; any length other than five, or a character outside
			// its position's alphabet, gives null. For "CEB12" the indices 1, 1, 0, 1, 2 are ORed
			// in, with a 5-bit shift after each one except the last, giving 1081378.
			String[] entries = value.split("(?!^)");
			if (entries.length != characters.length) {
				return null;
			}
			long number = 0;

			for (int c = 0; c < entries.length; c++) {
				String entry = entries[c];

				if (!((List<String>)characters[c]).contains(entry)) {
					return null;
				}
				number |= ((List<String>)characters[c]).indexOf(entry);

				//Don't shift on last entry
				if (c < entries.length - 1) {
					number <<= bits;
				}
			}

			return new IdentificationCode(number);
		}

		return null;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder(characters.length);

		long number = getValue();
		for (int c = characters.length - 1; c >= 0; c--) {
			// Masks the lowest field first, which belongs to the last character, so characters are
			// appended back to front and then reversed; an index past its alphabet's size yields
			// null.
			final long val = number & ((1 << bits) - 1);

			if (characters[c].size() <= val) {
				return null;
			}
			builder.append(characters[c].get((int)val));
			number >>= bits;
		}

		return builder.reverse().toString();
	}

	public long getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		IdentificationCode code = (IdentificationCode) o;

		if (value != code.value) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}
}
