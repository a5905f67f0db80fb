/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.io.InputStream;
import java.net.URL;

/**
 * The plain graph.
 */
public class LxGraph extends LxAbstractGraph {
    public LxGraph() {
    }

    /** Adds the drawing at url (format from its extension); returns null or what went wrong. */
    public String read(URL url) {
        if (url == null) {
            return "No file";
        }
        String path = url.getPath();
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return "File has no extension";
        }
        try {
            InputStream in = url.openStream();
            try {
                return read(in, path.substring(dot + 1).toUpperCase());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "Cannot read " + url + ": " + e;
        }
    }
}
