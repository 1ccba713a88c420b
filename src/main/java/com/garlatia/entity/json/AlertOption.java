package com.garlatia.entity.json;

import java.io.Serializable;

/**
 * Local alarm options: do-not-disturb and alarm voice, each 1 = on, 0 = off.
 */
public class AlertOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 免打扰
     */
    public int ckwurao;
    /**
     * 报警声音
     */
    public int ckVioce;
}
