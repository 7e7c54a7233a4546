package com.cyvotra.mylbw.api.impl.dto;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

import com.google.gson.annotations.Expose;

/**
 * DTO (data transfer object) for reader.
 *
 */
public final class ReaderLoginDTO {

    /**
     * Never null through the setter or constructors, since null is replaced by SocialNet.NONE's
     * name.
     */
    @Expose
    private String socnet = SocialNet.NONE.name();
    
    @Expose
    private String login;

    @Expose
    private String password;

    public ReaderLoginDTO() {
        super();
    }

    /**
     * Compares login, password and socnet together, using a null-tolerant Objects.equals.
     */
    @Override
    public boolean equals(Object obj) {
        boolean res= obj instanceof ReaderLoginDTO;
        if (res) {
            final ReaderLoginDTO cmp= (ReaderLoginDTO)obj;
            res= Objects.equals(login, cmp.login)
                    && Objects.equals(password, cmp.password)
                    && Objects.equals(socnet, cmp.socnet);
        }
        return res;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getSocnet() {
        return socnet;
    }

    /**
     * Only login feeds the hash, which stays consistent with equals because equal objects share a
     * login. For a null login the hash is 161.
     */
    @Override
    public int hashCode() {
        int result= 161;
        result+= (login != null ? login.hashCode() : 0);
        return result;
    }

    public void setLogin(String login) {
        this.login= login;
    }

    public void setPassword(String password) {
        this.password= password;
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
        // Reflection-based, so the result also includes the password.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * Constructor. Creates the object from login, password and social net.
     * @param login login of the reader
     * @param password password of the reader
     * @param socnet social net
     */
    public ReaderLoginDTO(String login, String password, String socnet) {
        super();
        // Goes through the setters so a null socnet is still turned into NONE.
        setLogin(login);
        setPassword(password);
        setSocnet(socnet);
    }

}
