/*
 * Holds the rows returned by DataHelper.query as a list of maps from column name to text, with
 * size and emptiness checks that treat a null list as empty.
 */
package net.rendatec.desktop.runtime.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryResult {

    List<Map<String, String>> results = new ArrayList<Map<String, String>>();

    public QueryResult(List<Map<String, String>> results) {
        super();
        this.results = results;
    }

    public List<Map<String, String>> getResults() {
        return results;
    }

    public void setResults(List<Map<String, String>> results) {
        this.results = results;
    }

    public boolean hasResults() {
        return results != null ? results.size() > 0 : false;
    }

    public int size() {
        return results != null ? results.size() : 0;
    }

    public Iterator<Map<String, String>> iterator() {
        // Returns null rather than an empty iterator when the list is null, so callers check
        // hasResults() first.
        return results != null ? results.iterator() : null;
    }

    public String extract(Map<String, String> row, String column) {
        // Upper-casing lets callers write "installedFlag" and still match the INSTALLEDFLAG key
        // built from column metadata.
        return row.get(column.toUpperCase());
    }
};
