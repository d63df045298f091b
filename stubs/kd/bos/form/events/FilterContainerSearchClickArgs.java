// Stand-in for the host platform: the search of a list's filter panel was clicked.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.searchClickEvent = new SearchClickEvent(filterValues);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public static class SearchClickEvent {
        private final Map<String, List<Map<String, List<Object>>>> filterValues;

        SearchClickEvent(Map<String, List<Map<String, List<Object>>>> filterValues) {
            this.filterValues = filterValues;
        }

        public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
            return filterValues;
        }
    }
}
