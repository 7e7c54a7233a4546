/*
 * Registration request that bundles the gadget OS and type strings, an InstallationDTO and a
 * username. All fields are exposed to Gson and have plain accessors.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class RegisterInstallationDTO {

    @Expose
    private String gadgetos;

    @Expose
	private String gadgettype;

    /**
     * Uses InstallationDTO, not the InstallationDTOv2 that ReadersPakRequestBody carries.
     */
    @Expose
	private InstallationDTO installation;

    @Expose
	private String username;
	
	public String getGadgetos() {
		return gadgetos;
	}

	public String getGadgettype() {
		return gadgettype;
	}

	public InstallationDTO getInstallation() {
		return installation;
	}

	public String getUsername() {
		return username;
	}

	public void setGadgetos(String gadgetos) {
		this.gadgetos= gadgetos;
	}

	public void setGadgettype(String gadgettype) {
		this.gadgettype= gadgettype;
	}

	public void setInstallation(InstallationDTO installation) {
		this.installation= installation;
	}

	public void setUsername(String username) {
		this.username= username;
	}
	
}
