/*
 * Identifies how a reader logs in: either one of the predefined SocialNet types, or an OPEN_ID
 * provider named by a free-form provider id. Shared constants cover the common cases, and
 * createFromExternalValue maps an outside string to one of them or to a new OPEN_ID instance.
 * Instances are immutable and have no equals, so they compare by reference.
 */
package com.cyvotra.mylbw.api.impl.dto;

/**
 * Value object for login providers used in reader login.
 *
 */
public class ReaderLoginProvider {
    
    public static final ReaderLoginProvider DEFAULT = new ReaderLoginProvider(SocialNet.NONE);
    /**
     * Built through the private constructor, so both type and providerId are null.
     */
    public static final ReaderLoginProvider EMPTY = new ReaderLoginProvider(null, null);
    public static final ReaderLoginProvider FACEBOOK = new ReaderLoginProvider(SocialNet.FACEBOOK);
    public static final ReaderLoginProvider TWITTER = new ReaderLoginProvider(SocialNet.TWITTER);
    public static final ReaderLoginProvider GOOGLE = new ReaderLoginProvider(SocialNet.GOOGLEPLUS);
    public static final ReaderLoginProvider RABRS = new ReaderLoginProvider(SocialNet.RABRS);

    /**
     * createFromExternalValue matches only these four; DEFAULT and EMPTY are not in the array.
     */
    public static final ReaderLoginProvider[] PREDEFINED_TYPES = { FACEBOOK, TWITTER, GOOGLE, RABRS };

    private final SocialNet type;

    private final String providerId;

    /**
     * Compares value, ignoring case, with each predefined type's toString. Any other value,
     * including null, becomes a new OPEN_ID provider whose id is the value itself.
     */
    public static ReaderLoginProvider createFromExternalValue(String value) {
        for (ReaderLoginProvider p : PREDEFINED_TYPES)
            if (p.getType().toString().equalsIgnoreCase(value))
                return p;
        return new ReaderLoginProvider(value);
    }

    /**
     * OPEN_ID providers export their provider id, and all others export the type's toString, which
     * is the text createFromExternalValue matches.
     */
    public String getExportableRepresentation() {
        return isPartnerProvider() ? providerId : type.toString();
    }

    public String getProviderId() {
        return providerId;
    }

    public SocialNet getType() {
        return type;
    }

    public boolean isPartnerProvider() {
        return  type == SocialNet.OPEN_ID;
    }

    public ReaderLoginProvider(SocialNet type) {
        super();
        this.type = type;
        this.providerId = null;
    }

    /**
     * Constructor
     * @param providerId id of OpenId provider
     */
    public ReaderLoginProvider(String providerId) {
        super();
        this.type = SocialNet.OPEN_ID;
        this.providerId = providerId;
    }

    private ReaderLoginProvider(SocialNet type, String providerId) {
        super();
        this.type = type;
        this.providerId = providerId;
    }

}
