package com.pelsatra.reader.read.bean;

import java.io.Serializable;

/**
 * One entry of a book's chapter directory. sort is the 1-based order of the chapter in the book.
 * The probes made by createWithId and createWithOrder are matched against real entries with
 * equals (List.contains / indexOf / removeAll): by id when both sides carry one, otherwise by
 * sort.
 */
public class Chapter implements Serializable {
    private static final int NO_ID = 0;

    public int id = NO_ID;
    public int sort;
    public String title;
    public int isVip;

    public Chapter() {
    }

    /**
     * A probe that finds the chapter with this id.
     */
    public static Chapter createWithId(int id) {
        Chapter chapter = new Chapter();
        chapter.id = id;
        return chapter;
    }

    /**
     * A probe without an id that finds the chapter with this 1-based order.
     */
    public static Chapter createWithOrder(int order) {
        Chapter chapter = new Chapter();
        chapter.sort = order;
        return chapter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Chapter)) {
            return false;
        }
        Chapter other = (Chapter) o;
        if (id != NO_ID && other.id != NO_ID) {
            return id == other.id;
        }
        return sort == other.sort;
    }

    /**
     * Constant, because two chapters can be equal by id or by order alone.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "Chapter{id=" + id + ", sort=" + sort + ", title=" + title + "}";
    }
}
