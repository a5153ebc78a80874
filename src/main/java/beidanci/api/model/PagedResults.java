/*
 * Carries one page of any list as a Serializable bean; with 250 items and pages of 100, total is
 * 250 while rows holds 100.
 */
package beidanci.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a longer list; total is the length of the whole list. rows starts empty.
 */
public class PagedResults<T> implements java.io.Serializable {
    private int total;
    /**
     * setRows(null) can still bring back a null list.
     */
    private List<T> rows = new ArrayList<>();

    public PagedResults() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
