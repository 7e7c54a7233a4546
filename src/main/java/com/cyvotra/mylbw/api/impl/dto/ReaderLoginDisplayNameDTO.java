package com.cyvotra.mylbw.api.impl.dto;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;

/**
 * DTO (data transfer object) for reader login with display name.
 *
 */
public final class ReaderLoginDisplayNameDTO {

    @Expose
    private String socnet = SocialNet.NONE.name();

    @Expose
    private String login;

    @Expose
    private String displayName;

    public ReaderLoginDisplayNameDTO() {
        super();
    }

    /**
     * displayName takes part in equality but not in hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        boolean res= obj instanceof ReaderLoginDisplayNameDTO;
        if (res) {
            final ReaderLoginDisplayNameDTO cmp= (ReaderLoginDisplayNameDTO)obj;
            res= Objects.equals(login, cmp.login)
                    && Objects.equals(socnet, cmp.socnet)
                    && Objects.equals(displayName, cmp.displayName);
        }
        return res;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLogin() {
        return login;
    }

    public String getSocnet() {
        return socnet;
    }

    /**
     * The hash depends only on login, so objects that differ just in socnet or displayName
     * collide. For a null login it is 161.
     */
    @Override
    public int hashCode() {
        int result= 161;
        result+= (login != null ? login.hashCode() : 0);
        return result;
    }

    public void setDisplayName(String displayName) {
        this.displayName= displayName;
    }

    public void setLogin(String login) {
        this.login= login;
    }

    /**
     * Setter of social net.
     * @param socnet social net in string representation. Can be <code>null</code> in that case value {@link SocialNet#NONE}
     * will be set
     * @see SocialNet
     */
    public void setSocnet(String socnet) {
        this.socnet= socnet == null ? SocialNet.NONE.name() : socnet;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Constructor. Creates the object from login, social net and display name.
     * @param login login of the reader
     * @param socnet social net
     * @param displayName display name of the reader
     */
    public ReaderLoginDisplayNameDTO(String login, String socnet, String displayName) {
        super();
        setLogin(login);
        // Routed through setSocnet so a null socnet becomes the NONE name.
        setSocnet(socnet);
        setDisplayName(displayName);
    }

}
