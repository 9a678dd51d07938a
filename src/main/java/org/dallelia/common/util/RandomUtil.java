package org.dallelia.common.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Uniform random values; every range includes its minimum and excludes its maximum.
 */
public final class RandomUtil {

    private static final char[] ALPHABET_72 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&*+-.=".toCharArray();

    private RandomUtil() {}

    public static int randi(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static long randi(long min, long max) {
        return ThreadLocalRandom.current().nextLong(min, max);
    }

    public static double rand(double min, double max) {
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

    public static double rand() {
        return ThreadLocalRandom.current().nextDouble();
    }

    public static <T> T chooseOne(T[] array) {
        return array[randi(0, array.length)];
    }

    /**
     * A string of the given length drawn from 72 characters: ASCII letters, digits and ten
     * punctuation marks.
     */
    public static String choose72(int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = ALPHABET_72[randi(0, ALPHABET_72.length)];
        }
        return new String(chars);
    }
}
