package com.garlatia;

import com.garlatia.utils.NodeUtils;

/**
 * Plays one found record file: NodeUtils.selectedFile on the device the search ran on
 * (NodeUtils.searchedDeviceId), titled with "deviceName".
 */
public class AcVod extends AcRemotePlay {

    @Override
    protected void play() {
        startPlay(getIntent().getStringExtra("deviceName"), NodeUtils.searchedDeviceId,
                NodeUtils.selectedFile, null, null);
    }
}
