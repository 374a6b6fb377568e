/*
 * Declares how an object that carries filters replaces its whole filter list, sets one filter by
 * id and values or by config, and reports its filters. Any of the changes may throw
 * InvalidArgumentException.
 */
package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/** Something that carries a list of colour filters. */
public interface VisualFilterInterface {
    void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException;

    void changeFilter(int filterId, float... values) throws InvalidArgumentException;

    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException;

    List<VisualFilterConfig> getFilterList();
}
