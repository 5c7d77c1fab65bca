package cn.privevex.util;

import java.util.Comparator;

import cn.privevex.model.ResidentResult;

/**
 * Orders residents a-z by the pinyin initials of their names.
 */
public class ResidentResultComparator implements Comparator<ResidentResult> {

    @Override
    public int compare(ResidentResult lhs, ResidentResult rhs) {
        // The result is the getSelling strings compared ignoring case, so names differing only in
        // case sort as equal.
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(lhs.getResidentName())
                .compareToIgnoreCase(parser.getSelling(rhs.getResidentName()));
    }
}
