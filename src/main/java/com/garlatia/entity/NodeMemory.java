package com.garlatia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The nodes that were playing, kept in a file so that live view can resume them.
 */
public class NodeMemory implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<PlayNode> nodeList;

    @Override
    public String toString() {
        return "NodeMemory{nodeList=" + (nodeList == null ? "null" : nodeList.size() + " nodes") + "}";
    }
}
