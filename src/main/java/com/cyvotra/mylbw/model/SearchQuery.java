package com.cyvotra.mylbw.model;

import java.util.Arrays;
import java.util.Date;

import app.reader.JsonConverter;

import com.google.gson.annotations.Expose;

/**
 * Domain record for saved search queries.
 */
@Table(name = "search_query")
public class SearchQuery {

    public static final String ID = "query_id";
    public static final String QUERY_STRING = "query_string";
    public static final String VERSION_IDS = "version_ids";
    public static final String DATE = "date";
    public static final String TARGET = "target";
    public static final String SEARCH_TYPE = "search_type";
    public static final String NAME = "name";

    @Expose
    private Date date;
    @Expose
    private String queryString;
    @Expose
    private String versionIdString;
    private Long[] versionIds;
    @Expose
    private long id;
    @Expose
    private Target target = Target.VERSION;
    @Expose
    private SearchType searchType = SearchType.EXPRESSION;

    /**
     * Equality covers the query text, the version id array and the search type; date, id, target
     * and the raw id string are ignored. The version ids are compared through getVersionIds(), so
     * an unparsed array is parsed from its stored string first.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SearchQuery) {
            SearchQuery sq = (SearchQuery) o;
            // queryString is dereferenced without a null check, so this expects a query string to
            // be set.
            return queryString.equals(sq.queryString) && Arrays.equals(getVersionIds(), sq.getVersionIds())
                    && searchType.equals(sq.searchType);
        }
        return false;
    }

    @Field(name = DATE)
    public Date getDate() {
        return date;
    }

    @Field(name = ID, primary = true, autoIncrement = true)
    public long getId() {
        return id;
    }

    @Field(name = QUERY_STRING)
    public String getQueryString() {
        return queryString;
    }

    @Field(name = SEARCH_TYPE)
    public SearchType getSearchType() {
        return searchType;
    }

    @Field(name = TARGET)
    public Target getTarget() {
        return target;
    }

    @Field(name = VERSION_IDS)
    public String getVersionIdString() {
        return versionIdString;
    }


    /**
     * <p>This is not a database field; the version ids are parsed from the stored JSON string
     * once and then cached.</p>
     *
     * @return parsed array of version ids
     */
    public Long[] getVersionIds() {
        // The parse happens only while the cache is empty. If the stored string is null, the
        // result stays null and the check runs again on the next call.
        if (versionIds == null) {
            String json = getVersionIdString();
            if (json != null) {
                versionIds = JsonConverter.fromJson(json, Long[].class);
            }
        }

        return versionIds;
    }

    /**
     * Hashes only the query string. That stays consistent with equals, because equal queries
     * always share the same string. A null string hashes to 0.
     */
    @Override
    public int hashCode() {
        return queryString == null ? 0 : queryString.hashCode();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setSearchType(SearchType searchType) {
        // Null falls back to EXPRESSION, so searchType is never null and equals can call it
        // safely.
        this.searchType = searchType == null ? SearchType.EXPRESSION : searchType;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setVersionIdString(String versionIdString) {
        this.versionIdString = versionIdString;
    }

    /**
     * Keeps the array and its stored string form in step, so that the next save persists the ids
     * given here.
     */
    public void setVersionIds(Long[] versionIds) {
        this.versionIds = versionIds;
        setVersionIdString(JsonConverter.toJson(versionIds));
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Defines what object is searched.
     */
    public enum Target implements IDBEnum {
        /**
         * The stored integer is dbValue, not the ordinal; existing rows depend on these numbers
         * staying fixed.
         */
        VERSION(0), DESKTOP(1), LIBRARY(2);

        private final int dbValue;

        Target(int dbValue) {
            this.dbValue = dbValue;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }

        /**
         * @return Returns true if target is desktop or library with multiple objects to search inside.
         */
        public boolean isMultiversion() {
            // DESKTOP and LIBRARY both count as multiversion; only VERSION does not.
            return this != VERSION;
        }
    }

    public enum SearchType implements IDBEnum {
        /**
         * The dbValue numbers are persisted, so they must not be renumbered.
         */
        EXPRESSION(0), SUBSTRING(1);

        private final int dbValue;

        SearchType(int dbValue) {
            this.dbValue = dbValue;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }
    }
}
