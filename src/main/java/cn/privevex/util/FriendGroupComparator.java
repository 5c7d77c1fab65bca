package cn.privevex.util;

import java.util.Comparator;

import cn.privevex.model.FriendGroup;

/**
 * Orders circles a-z by the pinyin initials of their names.
 */
public class FriendGroupComparator implements Comparator<FriendGroup> {

    @Override
    public int compare(FriendGroup lhs, FriendGroup rhs) {
        CharacterParser parser = CharacterParser.getInstance();
        // Names must be non-null. Initials are lower case, so Latin names compare ignoring case.
        return parser.getSelling(lhs.getName()).compareToIgnoreCase(parser.getSelling(rhs.getName()));
    }
}
