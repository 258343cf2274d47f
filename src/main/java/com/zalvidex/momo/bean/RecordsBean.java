package com.zalvidex.momo.bean;

import java.util.ArrayList;

/**
 * One page of a paged list.
 */
public class RecordsBean<T> {
    /**
     * The items of this one page. The getter returns this list itself, not a copy.
     */
    private ArrayList<T> records;

    public ArrayList<T> getRecords() {
        return records;
    }
}
