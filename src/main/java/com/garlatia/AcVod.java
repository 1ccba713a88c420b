package com.garlatia;

import com.garlatia.utils.NodeUtils;

/**
 * Plays one found record file: NodeUtils.selectedFile on the device the search ran on
 * (NodeUtils.ERROR_CODE_NONE), titled with "deviceName".
 */
public class AcVod extends AcRemotePlay {

    @Override
    protected void play() {
        startPlay(getIntent().getStringExtra("deviceName"), NodeUtils.ERROR_CODE_NONE,
                NodeUtils.selectedFile, null, null);
    }
}
