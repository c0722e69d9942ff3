/*
 * Holds a path as an array of segments with a cursor, so callers can walk it one segment at a time
 * with hasNext and next, then rewind with reset. It can be built from an array, a list, or a
 * string split on forward or back slashes. Derived paths, such as the consumed prefix, a copy with
 * one more segment, or a clone, are new Path objects whose cursor starts at 0. lte tests whether
 * this path is a prefix of another, and toString joins the segments with "/".
 */
package com.dc.angry.base.arch.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Path implements IPath {
    private String[] path;
    private int cursor;

    public Path(String[] path) {
        // Keeps the caller's array itself, so later changes to it show through.
        this.path = path;
    }

    public Path(String pathStr) {
        // split on '/' or '\', skip blank parts
        String[] split = pathStr.split("(//|/|\\\\|\\\\\\\\)");
        List<String> temp = new ArrayList<>();
        for (String str : split) {
            if (!str.trim().isEmpty()) {
                temp.add(str);
            }
        }

        path = temp.toArray(new String[0]);
    }

    public Path(List<String> list) {
        path = list.toArray(new String[0]);
    }

    @Override
    public String next() {
        // Past the last segment this throws ArrayIndexOutOfBoundsException, so call hasNext first.
        return path[cursor++];
    }

    @Override
    public boolean hasNext() {
        return cursor < path.length;
    }

    @Override
    public void reset() {
        cursor = 0;
    }

    @Override
    public String[] toArray() {
        if (path.length == 0) {
            return new String[0];
        }

        return Arrays.copyOf(path, path.length);
    }

    @Override
    public IPath leftOfCursor() {
        // The segments already consumed: after two next() calls on a/b/c it yields a/b, and none
        // yields an empty path.
        String[] result = Arrays.copyOf(path, cursor);
        return new Path(result);
    }

    @Override
    public IPath concat(String elem) {
        List<String> list = new ArrayList<>(Arrays.asList(path));
        list.add(elem);
        return new Path(list);
    }

    @Override
    public IPath myClone() {
        // Shares the same segment array, but the clone's cursor starts at 0, whatever the cursor
        // of this one.
        return new Path(path);
    }

    @Override
    public boolean lte(IPath pa) {
        String[] myPath = this.toArray();
        String[] targetPath = pa.toArray();

        // A longer path cannot be a prefix. Example: a/b lte a/b/c and a/b lte a/b are true, while
        // a/x lte a/b/c is false.
        if (myPath.length > targetPath.length) {
            return false;
        }

        for (int i = 0; i < myPath.length; i++) {
            if (!myPath[i].equals(targetPath[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // No leading or trailing slash is added, so a/b prints as "a/b" and an empty path as "".
        if (path.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0, max = path.length - 1; i < max; ++i) {
            sb.append(path[i]).append("/");
        }

        return sb.append(path[path.length - 1]).toString();
    }
}
