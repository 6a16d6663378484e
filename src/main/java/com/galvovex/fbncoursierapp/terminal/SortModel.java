package com.galvovex.fbncoursierapp.terminal;

/**
 * A name in a letter-sorted list, with the upper-case first letter of its pinyin (or "#").
 */
public class SortModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
