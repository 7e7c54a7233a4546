package com.cyvotra.mylbw.api.impl.dto;

/**
 * The kind of account a reader logs in with; OPEN_ID stands for a partner provider named by its
 * provider id, NONE for a plain reader login.
 */
public enum SocialNet {
    NONE,
    FACEBOOK,
    TWITTER,
    GOOGLEPLUS,
    RABRS,
    XAM,
    OPEN_ID
}
