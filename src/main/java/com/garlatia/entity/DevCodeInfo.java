package com.garlatia.entity;

/**
 * Encoding settings of one channel (custom function 66051, Operation 2): M_ fields for the main
 * stream, S_ fields for the sub stream. Resolution and quality are 1-based codes into
 * R.array.resolution_type and R.array.quality; the lists hold the resolutions the device allows.
 */
public class DevCodeInfo {
    public int Channel;
    public boolean M_Audio_Enable;
    public boolean S_Audio_Enable;
    public int M_Video_FrameRate;
    public int S_Video_FrameRate;
    public int M_Video_Quality;
    public int S_Video_Quality;
    public int M_Video_Resolution;
    public int S_Video_Resolution;
    public int[] M_Resolution_List;
    public int[] S_Resolution_List;
}
