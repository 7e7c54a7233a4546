/*
 * Collects the parameters of a read-rights request: the bid, mac, ifv and format strings, a list
 * of Pak models, the reader's login provider, login and password, and a useReaderPaks switch. All
 * fields are exposed to Gson, and the class only stores and returns them.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.cyvotra.mylbw.model.Pak;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

public class ParamForReadRights {
	
	
    @Expose
	private String bid;

    @Expose
	private String mac;
	
    @Expose
	private String ifv;
	
    @Expose
	private String format;
	
    /**
     * Starts as an empty ArrayList, so getPaks returns a list that can be added to at once; it
     * becomes null only if setPaks is called with null.
     */
    @Expose
	private List<Pak> paks = new ArrayList<Pak>();

    @Expose
    private String readerLoginProvider;

    @Expose
    private String readerLogin;
    
    @Expose
    private String readerPassword;
    
    /**
     * Defaults to false, and keeps that value when the incoming JSON leaves the field out.
     */
    @Expose
    private boolean useReaderPaks = false;
		
	
	public String getBid() {
		return bid;
	}
	
	public String getFormat() {
		return format;
	}
	
	public String getIfv() {
		return ifv;
	}
	
	public String getMac() {
		return mac;
	}
	
	public List<Pak> getPaks() {
		return paks;
	}

	public String getReaderLogin() {
		return readerLogin;
	}

    public String getReaderLoginProvider() {
        return readerLoginProvider;
    }

    public String getReaderPassword() {
		return readerPassword;
	}

	public boolean isUseReaderPaks() {
		return useReaderPaks;
	}

	public void setBid(String bid) {
		this.bid= bid;
	}

	public void setFormat(String format) {
		this.format= format;
	}

	public void setIfv(String ifv) {
		this.ifv= ifv;
	}

	public void setMac(String mac) {
		this.mac= mac;
	}

	public void setPaks(List<Pak> paks) {
		this.paks= paks;
	}

	public void setReaderLogin(String readerLogin) {
		this.readerLogin= readerLogin;
	}

    public void setReaderLoginProvider(String readerLoginProvider) {
        this.readerLoginProvider= readerLoginProvider;
    }

	public void setReaderPassword(String readerPassword) {
		this.readerPassword= readerPassword;
	}

	public void setUseReaderPaks(boolean useReaderPaks) {
		this.useReaderPaks= useReaderPaks;
	}
	
}
