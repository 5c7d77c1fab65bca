package cn.privevex.util;

import java.text.Collator;
import java.util.Locale;

/**
 * getSelling returns the text with each Chinese character replaced by the lower-case first letter
 * of its pinyin; other characters (and Chinese ones the table cannot place) stay as they are.
 */
public class CharacterParser {

    /**
     * The first character of each initial in the Chinese collation order (GB2312 level 1:
     * 啊 starts "a", 芭 "b", ...), with the letters they start; 座 is the last character placed.
     */
    private static final String BOUNDARIES = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * Index-aligned with BOUNDARIES, so both must keep the same length (23). i, u and v are absent
     * because no pinyin syllable starts with them.
     */
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final String LAST = "座";

    private static CharacterParser sInstance;

    private final Collator mCollator = Collator.getInstance(Locale.CHINA);

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // chs must be non-null; only the basic CJK block U+4E00..U+9FA5 is looked up.
            sb.append(c >= '\u4e00' && c <= '\u9fa5' ? getInitial(c) : c);
        }
        return sb.toString();
    }

    private char getInitial(char c) {
        String s = String.valueOf(c);
        if (mCollator.compare(s, LAST) > 0) {
            return c;
        }
        // Scans from the last boundary down; the first one not after c gives the letter.
        // Everything from 芭 up to just before 擦 gives b.
        for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
            if (mCollator.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
                return LETTERS.charAt(i);
            }
        }
        return c;
    }
}
