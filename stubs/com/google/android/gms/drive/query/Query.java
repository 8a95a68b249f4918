// STAND-IN for Google Drive's Query (com.google.android.gms.drive.query), which is not served here.
// A query matches an item when all its filters match.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters;

    private Query(List<Filter> filters) { this.filters = filters; }

    public boolean matches(Metadata metadata) {
        for (Filter f : filters) if (!f.matches(metadata)) return false;
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() { return new Query(new ArrayList<>(filters)); }
    }
}
