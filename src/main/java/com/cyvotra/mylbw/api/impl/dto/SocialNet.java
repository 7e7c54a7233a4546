/*
 * Because values travel by name, renaming a constant changes the value that is stored and sent.
 */
package com.cyvotra.mylbw.api.impl.dto;

/**
 * How a reader logs in: NONE is a plain login with password, OPEN_ID a partner provider named by
 * its id, the others fixed social networks. Stored and sent by name.
 */
public enum SocialNet {
    NONE,
    FACEBOOK,
    TWITTER,
    GOOGLEPLUS,
    RABRS,
    OPEN_ID,
    XAM
}
