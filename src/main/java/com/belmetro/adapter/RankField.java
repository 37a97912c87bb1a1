/*
 * Serializable value holder for three strings, header_url, u_name and cur_rank, each with a plain
 * getter and setter. The fixed serialVersionUID keeps the serialized form stable while these
 * fields stay the same.
 */
package com.belmetro.adapter;

import java.io.Serializable;

public class RankField implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String header_url;
	
	private String u_name;
	
	private String cur_rank;

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getCur_rank() {
		return cur_rank;
	}

	public void setCur_rank(String cur_rank) {
		this.cur_rank = cur_rank;
	}

}
