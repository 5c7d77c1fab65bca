package cn.privevex.util;

import java.util.Comparator;

import cn.privevex.model.PersonalInfo;

/**
 * Orders persons by their sort letters, A-Z first and anything else (such as "#") after them.
 */
public class PinyinComparatorForFamilyPerson implements Comparator<PersonalInfo> {

    @Override
    public int compare(PersonalInfo lhs, PersonalInfo rhs) {
        String l = lhs.getSortLetters();
        String r = rhs.getSortLetters();
        boolean lLetter = isLetter(l);
        boolean rLetter = isLetter(r);
        // Without this rule "#" (code 35) would sort before "A" (65).
        if (lLetter != rLetter) {
            return lLetter ? -1 : 1;
        }
        return l.compareToIgnoreCase(r);
    }

    private static boolean isLetter(String s) {
        // Sort letters must be non-null and non-empty.
        char c = Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z';
    }
}
