package com.galvovex.fbncoursierapp.terminal;

import java.util.Comparator;

/**
 * Orders SortModels by letter A to Z, then by name; the "#" group comes last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return o1.getName().compareTo(o2.getName());
        }
        if ("#".equals(o1.getSortLetters())) {
            return 1;
        }
        if ("#".equals(o2.getSortLetters())) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
