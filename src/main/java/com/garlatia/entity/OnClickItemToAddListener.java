package com.garlatia.entity;

import java.util.List;

/**
 * Told when a device list asks to play one node or a group of nodes.
 */
public interface OnClickItemToAddListener {

    void playItemNode(PlayNode node);

    void playAllItemNode(List<PlayNode> nodes, String tag);
}
