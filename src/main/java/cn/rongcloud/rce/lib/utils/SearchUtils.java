/*
 * Builds pinyin search keys from names and maps a keyword back to the characters it matched, all
 * on top of syllables(). syllables() splits text into pinyin pieces that keep their character
 * positions. The two key builders turn those pieces into the stored keys, and rangeOfKeyword walks
 * the same pieces to find the span to highlight. One transliterator is created lazily and shared
 * through a synchronized method.
 */
package cn.rongcloud.rce.lib.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pinyin keys for local search. A name is split into syllables: one per Chinese character (its
 * pinyin) and one per run of other letters or digits. The initial key joins the first letters
 * ("zs" for 张三); the full key lists the pinyin from each syllable on, each part led by '$' and
 * parts split by '|' ("$zhangsan|$san"), so LIKE '%$' || keyword || '%' matches from the start of
 * any syllable.
 */
public class SearchUtils {

    /**
     * Created on first use inside syllables(); every access goes through that synchronized method.
     */
    private static Transliterator transliterator;

    public static class Range {
        private final int start;
        private final int end;

        Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        /**
         * Index of the last matched character (inclusive).
         */
        public int getEnd() {
            return end;
        }
    }

    /**
     * One pinyin piece plus the inclusive span of text it came from; start equals end for a
     * Chinese character.
     */
    private static class Syllable {
        final String pinyin;
        final int start;
        final int end;

        Syllable(String pinyin, int start, int end) {
            this.pinyin = pinyin;
            this.start = start;
            this.end = end;
        }
    }

    public static String initialSearchableString(String text) {
        StringBuilder builder = new StringBuilder();
        for (Syllable syllable : syllables(text)) {
            builder.append(syllable.pinyin.charAt(0));
        }
        return builder.toString();
    }

    public static String fullSearchableString(String text) {
        List<Syllable> syllables = syllables(text);
        StringBuilder builder = new StringBuilder();
        // Each pass appends the suffix from syllable i onward, so n syllables give n parts; 张三丰
        // gives "$zhangsanfeng|$sanfeng|$feng".
        for (int i = 0; i < syllables.size(); i++) {
            if (i > 0) {
                builder.append('|');
            }
            builder.append('$');
            for (int j = i; j < syllables.size(); j++) {
                builder.append(syllables.get(j).pinyin);
            }
        }
        return builder.toString();
    }

    /**
     * Where keyword matches in text: as plain text (ignoring case), else as initials or as pinyin
     * starting at a syllable. Null when it does not match.
     */
    public static Range rangeOfKeyword(String text, String keyword) {
        // An empty text or keyword returns null before any transliteration runs.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        String key = keyword.toLowerCase(Locale.ROOT);
        int index = text.toLowerCase(Locale.ROOT).indexOf(key);
        if (index >= 0) {
            // The end is inclusive: "an" in "Jane" gives 1..2.
            return new Range(index, index + keyword.length() - 1);
        }
        List<Syllable> syllables = syllables(text);
        // The initials pass tries each start syllable that still has key.length() syllables after
        // it, matching one key letter to each syllable's first letter; "zs" on 张三 matches
        // syllables 0..1 and returns characters 0..1.
        for (int i = 0; i + key.length() <= syllables.size(); i++) {
            int k = 0;
            while (k < key.length() && syllables.get(i + k).pinyin.charAt(0) == key.charAt(k)) {
                k++;
            }
            if (k == key.length()) {
                return new Range(syllables.get(i).start, syllables.get(i + k - 1).end);
            }
        }
        // The pinyin pass consumes whole syllables off the front of the key and succeeds once what
        // remains is a prefix of a syllable; "zhangs" on 张三 consumes "zhang", then "s" prefixes
        // "san", giving 0..1.
        for (int i = 0; i < syllables.size(); i++) {
            String rest = key;
            int j = i;
            while (j < syllables.size()) {
                String pinyin = syllables.get(j).pinyin;
                if (pinyin.startsWith(rest)) {
                    return new Range(syllables.get(i).start, syllables.get(j).end);
                }
                // Getting past this check means rest is strictly longer than this pinyin, so rest
                // never becomes empty inside the loop.
                if (!rest.startsWith(pinyin)) {
                    break;
                }
                rest = rest.substring(pinyin.length());
                j++;
            }
        }
        return null;
    }

    /**
     * Walks one position past the end, reading a space there, so a letter or digit run that ends
     * the text is still flushed. Han characters are also letters, so they are tested first. A run
     * is transliterated as one unit, so "Tom2" becomes one syllable "tom2". Han characters whose
     * transliteration is empty are dropped and can neither match nor give an initial.
     */
    private static synchronized List<Syllable> syllables(String text) {
        List<Syllable> result = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
        }
        int runStart = -1;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            boolean han = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
            // The open run is flushed before a Han character is handled, so the run's span ends at
            // i - 1 and the order of syllables follows the text.
            if (runStart >= 0 && (han || !Character.isLetterOrDigit(c))) {
                result.add(new Syllable(transliterator.transliterate(text.substring(runStart, i)), runStart, i - 1));
                runStart = -1;
            }
            if (han) {
                String pinyin = transliterator.transliterate(String.valueOf(c));
                if (!pinyin.isEmpty()) {
                    result.add(new Syllable(pinyin, i, i));
                }
            } else if (runStart < 0 && Character.isLetterOrDigit(c)) {
                runStart = i;
            }
        }
        return result;
    }
}
